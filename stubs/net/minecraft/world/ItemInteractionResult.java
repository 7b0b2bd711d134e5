// Stand-in for Minecraft's ItemInteractionResult: the outcome of using an item on a block.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION, FAIL;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
