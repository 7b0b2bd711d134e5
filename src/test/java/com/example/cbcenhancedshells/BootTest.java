/*
 * Boots the test host in a temporary directory and checks three things in order. Both config files
 * must exist. Every entry of each deferred register must resolve to a non-null object. The shells
 * tab must list its items in an exact order: fifteen tiered shell families, four nuclear shells,
 * three more tiered families, ten rocket and rack items, then six tiered missile families.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootTest {

    @Test
    void bootsRegistersEveryHolderAndFillsTheTabInOrder(@TempDir Path run) throws Exception {
        // The config files checked next are resolved against this run directory.
        Host host = Host.boot(run);
        assertTrue(Files.exists(run.resolve("config/cbc_enhanced_shells-client.toml")));
        assertTrue(Files.exists(run.resolve("config/cbc_enhanced_shells-common.toml")));

        for (DeferredRegister<?> register : List.of(CBCESBlocks.BLOCKS, CBCESItems.ITEMS, CBCESBlockEntities.BLOCK_ENTITY_TYPES,
                CBCESEntityTypes.ENTITY_TYPES, CBCESDataComponents.DATA_COMPONENTS, CBCESParticleTypes.PARTICLE_TYPES,
                CBCESSoundEvents.SOUND_EVENTS, CBCEnhancedShells.CREATIVE_TABS)) {
            // The holder's id is the failure message, so a broken entry is named in the report.
            register.getEntries().forEach(holder -> assertNotNull(holder.get(), holder.getId().toString()));
        }

        List<String> expected = new ArrayList<>();
        Stream.of("he_shell", "ap_shell", "solid_shot", "ap_shot", "shrapnel_shell", "smoke_shell", "drop_mortar_shell",
                "grapeshot", "mortar_stone", "shell_holder", "plasma_shell", "gravitational_shell", "vortex_shell",
                "disintegration_shell", "singularity_shell").forEach(s -> tiers(expected, s));
        expected.addAll(List.of("nuke_shell", "nuke_shell_mk2", "h_bomb_shell", "h_bomb_mini_shell"));
        Stream.of("cluster_shell", "bunker_buster_shell", "powder_charge").forEach(s -> tiers(expected, s));
        expected.addAll(List.of("rocket_base", "rocket_breech", "rocket_fuselage", "nose_cone_steel", "guided_nose_cone",
                "missile_mount", "target_designator", "missile_rack_head", "missile_rack_tube", "small_missile_body"));
        // 15 families × 5 tiers + 4 nuclear shells + 3 × 5 + 10 rocket and rack items = 104. The
        // count guards the hand-written names before the thirty missile names are added.
        assertEquals(104, expected.size());
        Stream.of("small_missile_he", "small_missile_incendiary", "small_missile_fragmentation", "heavy_missile",
                "aa_missile", "cluster_missile").forEach(s -> tiers(expected, s));

        CreativeModeTab tab = CBCEnhancedShells.SHELLS_TAB.get();
        // Fills the tab's display items, which getDisplayItems reads on the next line.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<String> shown = tab.getDisplayItems().stream()
                .map(ItemStack::getItem).map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        // List equality, so both the set of registry paths and their order must match.
        assertEquals(expected, shown);

        // Runs twenty ticks after the checks to confirm the booted host keeps ticking before it
        // stops.
        host.tick(20);
        host.stop();
    }

    private static void tiers(List<String> out, String prefix) {
        // Tiers 1 to 5 in order, e.g. "he_shell" adds he_shell_mk1 through he_shell_mk5.
        for (int t = 1; t <= 5; t++) out.add(prefix + "_mk" + t);
    }
}
