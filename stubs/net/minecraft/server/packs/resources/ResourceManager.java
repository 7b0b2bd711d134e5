// Stand-in for Minecraft's ResourceManager: finds resource files by location.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Resources read from {@code assets/<namespace>/<path>} on a class loader's classpath. */
    static ResourceManager fromClassLoader(ClassLoader loader) {
        return location -> {
            URL url = loader.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
