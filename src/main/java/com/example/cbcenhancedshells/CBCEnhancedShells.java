/*
 * Serves as the mod's entry point: NeoForge constructs it with the mod event bus, and the
 * constructor registers the client and common configs, attaches each deferred register (blocks,
 * items, block entities, entity types, data components, particles, sounds, creative tabs) to that
 * bus, and adds listeners for later lifecycle events. One creative tab lists the mod's items in a
 * fixed order, followed by each entry of the tiered missile map. Item-handler capabilities are
 * bound for the missile rack and missile mount block entities, with the rack's handler limited by
 * side. Contraption types and arm points are initialised at mod construction, and entity handlers
 * during common setup.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.MissileRackHeadBlock;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLConstructModEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(CBCEnhancedShells.MOD_ID)
public class CBCEnhancedShells {
    public static final String MOD_ID = "cbc_enhanced_shells";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the creative tab until registration; it only takes effect once attached to the mod bus
     * in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * The icon and the item list are suppliers, so the block and item holders are resolved only
     * when the tab is built or shown, after their registries are filled; calling get() eagerly at
     * class load would throw because the holders are not yet bound.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SHELLS_TAB =
        CREATIVE_TABS.register("shells_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.cbc_enhanced_shells"))
            .icon(() -> new ItemStack(CBCESBlocks.HE_SHELL_MK5.get()))
            .displayItems((params, output) -> {
                // Items appear in the tab in exactly the order they are accepted here, so each
                // shell family runs MK1 to MK5 before the next family begins.
                output.accept(CBCESItems.HE_SHELL_MK1.get());
                output.accept(CBCESItems.HE_SHELL_MK2.get());
                output.accept(CBCESItems.HE_SHELL_MK3.get());
                output.accept(CBCESItems.HE_SHELL_MK4.get());
                output.accept(CBCESItems.HE_SHELL_MK5.get());
                output.accept(CBCESItems.AP_SHELL_MK1.get());
                output.accept(CBCESItems.AP_SHELL_MK2.get());
                output.accept(CBCESItems.AP_SHELL_MK3.get());
                output.accept(CBCESItems.AP_SHELL_MK4.get());
                output.accept(CBCESItems.AP_SHELL_MK5.get());
                output.accept(CBCESItems.SOLID_SHOT_MK1.get());
                output.accept(CBCESItems.SOLID_SHOT_MK2.get());
                output.accept(CBCESItems.SOLID_SHOT_MK3.get());
                output.accept(CBCESItems.SOLID_SHOT_MK4.get());
                output.accept(CBCESItems.SOLID_SHOT_MK5.get());
                output.accept(CBCESItems.AP_SHOT_MK1.get());
                output.accept(CBCESItems.AP_SHOT_MK2.get());
                output.accept(CBCESItems.AP_SHOT_MK3.get());
                output.accept(CBCESItems.AP_SHOT_MK4.get());
                output.accept(CBCESItems.AP_SHOT_MK5.get());
                output.accept(CBCESItems.SHRAPNEL_SHELL_MK1.get());
                output.accept(CBCESItems.SHRAPNEL_SHELL_MK2.get());
                output.accept(CBCESItems.SHRAPNEL_SHELL_MK3.get());
                output.accept(CBCESItems.SHRAPNEL_SHELL_MK4.get());
                output.accept(CBCESItems.SHRAPNEL_SHELL_MK5.get());
                output.accept(CBCESItems.SMOKE_SHELL_MK1.get());
                output.accept(CBCESItems.SMOKE_SHELL_MK2.get());
                output.accept(CBCESItems.SMOKE_SHELL_MK3.get());
                output.accept(CBCESItems.SMOKE_SHELL_MK4.get());
                output.accept(CBCESItems.SMOKE_SHELL_MK5.get());
                output.accept(CBCESItems.DROP_MORTAR_SHELL_MK1.get());
                output.accept(CBCESItems.DROP_MORTAR_SHELL_MK2.get());
                output.accept(CBCESItems.DROP_MORTAR_SHELL_MK3.get());
                output.accept(CBCESItems.DROP_MORTAR_SHELL_MK4.get());
                output.accept(CBCESItems.DROP_MORTAR_SHELL_MK5.get());
                output.accept(CBCESItems.GRAPESHOT_MK1.get());
                output.accept(CBCESItems.GRAPESHOT_MK2.get());
                output.accept(CBCESItems.GRAPESHOT_MK3.get());
                output.accept(CBCESItems.GRAPESHOT_MK4.get());
                output.accept(CBCESItems.GRAPESHOT_MK5.get());
                output.accept(CBCESItems.MORTAR_STONE_MK1.get());
                output.accept(CBCESItems.MORTAR_STONE_MK2.get());
                output.accept(CBCESItems.MORTAR_STONE_MK3.get());
                output.accept(CBCESItems.MORTAR_STONE_MK4.get());
                output.accept(CBCESItems.MORTAR_STONE_MK5.get());
                output.accept(CBCESItems.SHELL_HOLDER_MK1.get());
                output.accept(CBCESItems.SHELL_HOLDER_MK2.get());
                output.accept(CBCESItems.SHELL_HOLDER_MK3.get());
                output.accept(CBCESItems.SHELL_HOLDER_MK4.get());
                output.accept(CBCESItems.SHELL_HOLDER_MK5.get());
                // Sci-Fi shells
                output.accept(CBCESItems.PLASMA_SHELL_MK1.get());
                output.accept(CBCESItems.PLASMA_SHELL_MK2.get());
                output.accept(CBCESItems.PLASMA_SHELL_MK3.get());
                output.accept(CBCESItems.PLASMA_SHELL_MK4.get());
                output.accept(CBCESItems.PLASMA_SHELL_MK5.get());
                output.accept(CBCESItems.GRAVITATIONAL_SHELL_MK1.get());
                output.accept(CBCESItems.GRAVITATIONAL_SHELL_MK2.get());
                output.accept(CBCESItems.GRAVITATIONAL_SHELL_MK3.get());
                output.accept(CBCESItems.GRAVITATIONAL_SHELL_MK4.get());
                output.accept(CBCESItems.GRAVITATIONAL_SHELL_MK5.get());
                output.accept(CBCESItems.VORTEX_SHELL_MK1.get());
                output.accept(CBCESItems.VORTEX_SHELL_MK2.get());
                output.accept(CBCESItems.VORTEX_SHELL_MK3.get());
                output.accept(CBCESItems.VORTEX_SHELL_MK4.get());
                output.accept(CBCESItems.VORTEX_SHELL_MK5.get());
                output.accept(CBCESItems.DISINTEGRATION_SHELL_MK1.get());
                output.accept(CBCESItems.DISINTEGRATION_SHELL_MK2.get());
                output.accept(CBCESItems.DISINTEGRATION_SHELL_MK3.get());
                output.accept(CBCESItems.DISINTEGRATION_SHELL_MK4.get());
                output.accept(CBCESItems.DISINTEGRATION_SHELL_MK5.get());
                output.accept(CBCESItems.SINGULARITY_SHELL_MK1.get());
                output.accept(CBCESItems.SINGULARITY_SHELL_MK2.get());
                output.accept(CBCESItems.SINGULARITY_SHELL_MK3.get());
                output.accept(CBCESItems.SINGULARITY_SHELL_MK4.get());
                output.accept(CBCESItems.SINGULARITY_SHELL_MK5.get());

                // Nukes & Bombs
                output.accept(CBCESItems.NUKE_SHELL.get());
                output.accept(CBCESItems.NUKE_SHELL_MK2.get());
                output.accept(CBCESItems.H_BOMB_SHELL.get());
                output.accept(CBCESItems.H_BOMB_MINI_SHELL.get());

                // Cluster & Bunker Buster Shells
                output.accept(CBCESItems.CLUSTER_SHELL_MK1.get());
                output.accept(CBCESItems.CLUSTER_SHELL_MK2.get());
                output.accept(CBCESItems.CLUSTER_SHELL_MK3.get());
                output.accept(CBCESItems.CLUSTER_SHELL_MK4.get());
                output.accept(CBCESItems.CLUSTER_SHELL_MK5.get());
                output.accept(CBCESItems.BUNKER_BUSTER_SHELL_MK1.get());
                output.accept(CBCESItems.BUNKER_BUSTER_SHELL_MK2.get());
                output.accept(CBCESItems.BUNKER_BUSTER_SHELL_MK3.get());
                output.accept(CBCESItems.BUNKER_BUSTER_SHELL_MK4.get());
                output.accept(CBCESItems.BUNKER_BUSTER_SHELL_MK5.get());

                output.accept(CBCESItems.POWDER_CHARGE_MK1.get());
                output.accept(CBCESItems.POWDER_CHARGE_MK2.get());
                output.accept(CBCESItems.POWDER_CHARGE_MK3.get());
                output.accept(CBCESItems.POWDER_CHARGE_MK4.get());
                output.accept(CBCESItems.POWDER_CHARGE_MK5.get());
                // Missile parts
                output.accept(CBCESItems.ROCKET_BASE.get());
                output.accept(CBCESItems.ROCKET_BREECH.get());
                output.accept(CBCESItems.ROCKET_FUSELAGE.get());
                output.accept(CBCESItems.NOSE_CONE_STEEL.get());
                output.accept(CBCESItems.GUIDED_NOSE_CONE.get());
                // Missile system
                output.accept(CBCESItems.MISSILE_MOUNT.get());
                output.accept(CBCESItems.TARGET_DESIGNATOR.get());
                // Missile Rack
                output.accept(CBCESItems.MISSILE_RACK_HEAD.get());
                output.accept(CBCESItems.MISSILE_RACK_TUBE.get());
                // Tiered missiles
                output.accept(CBCESItems.SMALL_MISSILE_BODY.get());

                // Each tier list of each missile in the MISSILES map is appended after the fixed
                // entries, so new missile variants reach the tab without editing this list; their
                // order follows the map's iteration order, then each list's own order.
                CBCESItems.MISSILES.values().forEach(tiers ->
                    tiers.forEach(item -> output.accept(item.get())));
            })
            .build());

    public CBCEnhancedShells(IEventBus modEventBus, ModContainer container) {
        // Register configs
        container.registerConfig(ModConfig.Type.CLIENT, CBCESClientConfig.SPEC);
        // Each spec is registered under its type so the loader creates and loads the matching
        // config file; a CLIENT config is only loaded on the client side, while the COMMON one
        // loads on both.
        container.registerConfig(ModConfig.Type.COMMON, CBCESCommonConfig.SPEC);

        // Attaching a register to the bus is what makes its queued entries get created during the
        // registry event; a register left out here would leave its holders unbound, and their
        // get() calls would throw.
        CBCESBlocks.BLOCKS.register(modEventBus);
        CBCESItems.ITEMS.register(modEventBus);
        CBCESBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        CBCESEntityTypes.ENTITY_TYPES.register(modEventBus);
        CBCESDataComponents.DATA_COMPONENTS.register(modEventBus);
        CBCESParticleTypes.PARTICLE_TYPES.register(modEventBus);
        CBCESSoundEvents.SOUND_EVENTS.register(modEventBus);
        // Creative tabs are attached like the others; their display supplier reads items from
        // CBCESItems, which are registered on the same bus.
        CREATIVE_TABS.register(modEventBus);

        // Register Contraption types and arm points at mod construction
        modEventBus.addListener((FMLConstructModEvent evt) -> {
            // Runs when the construct event is dispatched for this mod, with contraption types set
            // up before arm points in the same listener.
            CBCESContraptionTypes.init();
            CBCESArmPoints.init();
        });

        // Register Capabilities (item handlers)
        modEventBus.addListener((RegisterCapabilitiesEvent evt) -> {
            // MissileRackBlockEntity IItemHandler
            evt.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                CBCESBlockEntities.MISSILE_RACK.get(),
                (be, side) -> {
                    // Only expose the handler on the facing side or to side-less queries
                    if (side != null && side != be.getBlockState().getValue(
                            MissileRackHeadBlock.FACING)) return null;
                    // Reached only when side is null or equals the block's FACING value; for
                    // example, with FACING north, a query from north or a side-less query gets the
                    // automation handler, while a query from east returns null so no item handler
                    // is exposed there. The mount's handler registered next is returned for every
                    // side, including null.
                    return be.automation();
                });

            // MissileMountBlockEntity IItemHandler
            evt.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                CBCESBlockEntities.MISSILE_MOUNT.get(),
                (be, side) -> be.rackLoader());
        });

        // Register entity handlers during common setup
        modEventBus.addListener((FMLCommonSetupEvent event) -> {
            // enqueueWork defers registerHandlers to the main thread after the parallel
            // common-setup dispatch, so the handler registration does not run concurrently with
            // other mods' setup work.
            event.enqueueWork(() -> CBCESEntityTypes.registerHandlers());
        });

        // The count is the number of items queued on the items register, so it follows the
        // registrations.
        LOGGER.info("CBC Enhanced Shells initialized — {} variants loaded!", CBCESItems.ITEMS.getEntries().size());
    }
}
