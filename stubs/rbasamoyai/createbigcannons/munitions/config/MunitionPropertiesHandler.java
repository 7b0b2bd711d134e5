// Stand-in for CBC's MunitionPropertiesHandler: which properties handler serves each projectile type.
package rbasamoyai.createbigcannons.munitions.config;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

public final class MunitionPropertiesHandler {
    private MunitionPropertiesHandler() {}

    private static final Map<EntityType<?>, Supplier<AllShellProperties>> HANDLERS = new HashMap<>();

    public static void registerProjectileHandler(EntityType<?> type, Supplier<AllShellProperties> handler) {
        HANDLERS.put(type, handler);
    }

    public static AllShellProperties getProperties(EntityType<?> type) {
        Supplier<AllShellProperties> handler = HANDLERS.get(type);
        if (handler == null) throw new IllegalStateException("No munition properties handler registered for " + type);
        return handler.get();
    }
}
