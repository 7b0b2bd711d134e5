// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests name, with their tags and strength.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", solid(1.5f), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DEEPSLATE = register("deepslate", solid(3f), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", solid(3.5f));
    public static final Block COBBLESTONE = register("cobblestone", solid(2f));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", solid(2f));
    public static final Block STONE_BRICKS = register("stone_bricks", solid(1.5f));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", solid(1.5f));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", solid(1.5f));
    public static final Block BEDROCK = register("bedrock", solid(-1f), BlockTags.FEATURES_CANNOT_REPLACE);
    public static final Block BARRIER = register("barrier", solid(-1f));
    public static final Block DIRT = register("dirt", solid(0.5f), BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", solid(0.6f), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", solid(0.5f), BlockTags.DIRT);
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6f)));
    public static final Block SAND = register("sand", solid(0.5f), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", solid(0.6f));
    public static final Block CLAY = register("clay", solid(0.6f));
    public static final Block TERRACOTTA = register("terracotta", solid(1.25f));
    public static final Block SANDSTONE = register("sandstone", solid(0.8f));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()));
    public static final Block MAGMA_BLOCK = register("magma_block", solid(0.5f));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", solid(1.25f));
    public static final Block OBSIDIAN = register("obsidian", solid(50f));
    public static final Block OAK_LOG = register("oak_log", solid(2f), BlockTags.LOGS_THAT_BURN);
    public static final Block OAK_PLANKS = register("oak_planks", solid(2f), BlockTags.PLANKS);
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2f).noOcclusion()), BlockTags.LEAVES);
    public static final Block WHITE_WOOL = register("white_wool", solid(0.8f), BlockTags.WOOL);
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5f).noOcclusion()), BlockTags.ICE);
    public static final Block PACKED_ICE = register("packed_ice", solid(0.5f), BlockTags.ICE);
    public static final Block SNOW = register("snow", new Block(Properties.of().strength(0.1f).noOcclusion().replaceable()),
            BlockTags.SNOW, BlockTags.REPLACEABLE);
    public static final Block SNOW_BLOCK = register("snow_block", solid(0.2f), BlockTags.SNOW);
    /**
     * Plants here are plain blocks, without the growth, ages or survival checks of Minecraft's
     * crop, flower and sapling blocks.
     */
    public static final Block SHORT_GRASS = register("short_grass", plant(), BlockTags.REPLACEABLE);
    public static final Block POPPY = register("poppy", plant(), BlockTags.FLOWERS);
    public static final Block OAK_SAPLING = register("oak_sapling", plant(), BlockTags.SAPLINGS);
    public static final Block WHEAT = register("wheat", plant(), BlockTags.CROPS);
    /**
     * A plain Block here, where Minecraft's water is a liquid block.
     */
    public static final Block WATER = register("water", new Block(Properties.of().strength(100f).noCollission().replaceable()),
            BlockTags.REPLACEABLE);
    /**
     * A plain Block here, unlike Minecraft's fire block, which spreads and burns out.
     */
    public static final Block FIRE = register("fire", new Block(Properties.of().instabreak().noCollission().replaceable()),
            BlockTags.FIRE, BlockTags.REPLACEABLE);
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5f)) {
        @Override
        protected boolean isSignalSource(BlockState state) { return true; }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 15; }
    });

    private static Block solid(float strength) { return new Block(Properties.of().strength(strength)); }

    private static Block plant() { return new Block(Properties.of().instabreak().noCollission().replaceable()); }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        // Blocks belong only to the tags listed here; Minecraft's data packs put most of them in
        // more tags, such as the mineable ones.
        block.tag(List.of(tags));
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
