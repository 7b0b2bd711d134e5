// Stand-in for CBC's BigCannonBlockItem: the item of a big-cannon block.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class BigCannonBlockItem<T extends Block & BigCannonBlock> extends BlockItem {
    public BigCannonBlockItem(T block, Properties properties) { super(block, properties); }
}
