// Stand-in for NeoForge's ModList: which mods are loaded.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: marks a mod as loaded (the loader does this for every mod it finds). */
    public void add(String modId) { loaded.add(modId); }
}
