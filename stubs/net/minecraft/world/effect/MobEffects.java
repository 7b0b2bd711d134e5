// Stand-in for Minecraft's MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation"));
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect("glowing"));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("slowness"));
}
