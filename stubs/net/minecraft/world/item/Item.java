// Stand-in for Minecraft's Item: an item type with its stack size and use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    @Override
    public Item asItem() { return this; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override
    public String toString() {
        Object id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id.toString() : getClass().getSimpleName();
    }

    /** What a tooltip may read besides the stack. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }
    }
}
