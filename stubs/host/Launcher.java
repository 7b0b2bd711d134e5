// Stand-in for the game's launcher: boots the mods in ./run, ticks the integrated server and the
// client, prints what the mods registered and their creative tabs, and exits.
package host;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;

/**
 * Unlike the game, which runs until the player quits, this boots, runs a fixed number of ticks
 * (100 unless the first argument gives another), prints each mod's registry counts and creative
 * tabs, then stops.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 100;
        Host host = Host.boot(Path.of("run"), System.getProperty("host.mods", "").split(",\\s*"));
        host.tick(ticks);
        for (ModContainer mod : host.mods) {
            System.out.println("Mod " + mod.getModId() + ":");
            for (Registry<?> registry : BuiltInRegistries.REGISTRATION_ORDER) {
                long n = registry.keySet().stream().filter(id -> id.getNamespace().equals(mod.getModId())).count();
                System.out.println("  " + registry.key().location().getPath() + ": " + n);
            }
            for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                if (!id.getNamespace().equals(mod.getModId())) continue;
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
                System.out.println("Creative tab " + id + " (" + tab.getDisplayName().getString() + ", icon "
                        + tab.getIconItem().getItem() + "), " + tab.getDisplayItems().size() + " items:");
                for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + stack.getItem());
            }
        }
        System.out.println("Ticked " + ticks + " ticks.");
        host.stop();
    }
}
