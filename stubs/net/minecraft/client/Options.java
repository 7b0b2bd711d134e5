// Stand-in for Minecraft's Options: the settings the mod reads, at the game's defaults.
package net.minecraft.client;

import net.minecraft.server.level.ParticleStatus;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }
}
