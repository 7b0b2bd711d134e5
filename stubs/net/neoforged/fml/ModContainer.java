// Stand-in for NeoForge's ModContainer: one loaded mod, its event bus and its configs.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only records the spec; NeoForge also has the config file tracked and loaded.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public Map<ModConfig.Type, ModConfigSpec> getConfigs() { return configs; }
}
