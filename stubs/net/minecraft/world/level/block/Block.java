// Stand-in for Minecraft's Block: a block type with its states, tags and behaviour.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : stateDefinition.getProperties()) first.put(p, p.getPossibleValues().get(0));
        this.defaultState = intern(first);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The one state instance for these values, so states compare by identity. */
    public BlockState intern(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    /** Host: binds this block into tags (the game reads them from data packs). */
    public Block tag(List<TagKey<Block>> memberOf) {
        tags.addAll(memberOf);
        return this;
    }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    /** A number unique to the state: the block's registry id and the index of its property values. */
    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        Block b = state.getBlock();
        int index = 0;
        for (Property<?> p : b.stateDefinition.getProperties()) {
            index = index * p.getPossibleValues().size() + p.getPossibleValues().indexOf(state.getValues().get(p));
        }
        // Differs from Minecraft's global state table: a block with registry id 3 and one
        // two-valued property at its second value gives 3 << 8 | 1 = 769.
        return BuiltInRegistries.BLOCK.getId(b) << 8 | index;
    }

    /** The state {@link #getId} numbered; air for an unknown id. */
    public static BlockState stateById(int id) {
        Block b = BuiltInRegistries.BLOCK.byId(id >> 8);
        if (b == null) return Blocks.AIR.defaultBlockState();
        int index = id & 0xFF;
        List<Property<?>> props = b.stateDefinition.getProperties();
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = props.size() - 1; i >= 0; i--) {
            List<?> possible = props.get(i).getPossibleValues();
            values.put(props.get(i), (Comparable<?>) possible.get(index % possible.size()));
            index /= possible.size();
        }
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : props) ordered.put(p, values.get(p));
        return b.intern(ordered);
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    @Override
    public Item asItem() { return Item.byBlock(this); }

    @Override
    public String toString() {
        // Gives the bare id, where Minecraft prints it wrapped as Block{id}.
        Object id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null ? id.toString() : getClass().getSimpleName();
    }
}
