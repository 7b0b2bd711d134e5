// Stand-in for Minecraft's FarmBlock (farmland).
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's farmland, this has no moisture property or drying.
 */
public class FarmBlock extends Block {
    public FarmBlock(Properties properties) { super(properties); }
}
