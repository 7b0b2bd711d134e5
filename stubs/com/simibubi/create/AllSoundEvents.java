// Stand-in for Create's AllSoundEvents: the Create sounds the mod plays.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class AllSoundEvents {
    private AllSoundEvents() {}

    public static final SoundEntry CONTRAPTION_ASSEMBLE = new SoundEntry("contraption_assemble");

    public static final class SoundEntry {
        private final SoundEvent event;

        SoundEntry(String name) { event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", name)); }

        public void playOnServer(Level level, BlockPos pos) {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, event, SoundSource.BLOCKS, 1f, 1f);
        }
    }
}
