// Stand-in for Minecraft's ParticleType.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** The flag lets a type show past the particle setting; the host draws no particles. */
    protected ParticleType(boolean overrideLimiter) {}
}
