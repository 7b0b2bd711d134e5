// Stand-in for CBC's PowderChargeItem: the powder charge's item, whose tooltip names the
// propellant block it places.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class PowderChargeItem extends BlockItem {
    public PowderChargeItem(Block block, Properties properties) { super(block, properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Propellant: " + BuiltInRegistries.BLOCK.getKey(getBlock())));
    }
}
