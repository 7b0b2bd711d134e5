// Stand-in for NeoForge's ModConfig: here only the config types and their file name parts.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        /** The part of the file name after the mod id, e.g. "common" in "modid-common.toml". */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
