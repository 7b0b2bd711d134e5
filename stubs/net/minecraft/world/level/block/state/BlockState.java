// Stand-in for Minecraft's BlockState: a block with property values, interned per block.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
    public boolean isAir() { return block.properties().isAir(); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Value " + value + " is not allowed for " + p);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        return block.intern(next);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime(); }
    /**
     * Only Blocks.WATER gives water, and always the one state with no level; Minecraft asks the
     * block, so waterlogged blocks and lava report their fluid too.
     */
    public FluidState getFluidState() { return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY; }
    public boolean blocksMotion() { return block.properties().hasCollision(); }
    public boolean canBeReplaced() { return block.properties().isReplaceable(); }
    /**
     * Looks at no shape: any block that has collision and occludes counts, where Minecraft needs a
     * full-cube occlusion shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.properties().hasCollision() && block.properties().canOcclude(); }
    /**
     * Gives the same answer for every face; Minecraft checks the shape of the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isSolidRender(level, pos); }
    public boolean isSignalSource() { return block.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return block.getSignal(this, level, pos, dir); }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { block.onPlace(this, level, pos, old, moved); }
    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moved) { block.onRemove(this, level, pos, next, moved); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
        block.neighborChanged(this, level, pos, from, fromPos, moved);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
