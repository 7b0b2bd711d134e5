// Stand-in for CBC's CBCMunitionPropertiesHandlers: the shared shell handler. CBC reads the
// numbers from its data pack; with no data entry a shell gets this default (4 and 4).
package rbasamoyai.createbigcannons.munitions.config;

import java.util.function.Supplier;

public final class CBCMunitionPropertiesHandlers {
    private CBCMunitionPropertiesHandlers() {}

    public static final Supplier<AllShellProperties> COMMON_SHELL_BIG_CANNON_PROJECTILE =
            () -> new AllShellProperties(new AllShellProperties.Explosion(4.0f, 4.0f));
}
