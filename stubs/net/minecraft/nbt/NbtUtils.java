// Stand-in for Minecraft's NbtUtils: UUID and block position helpers for NBT.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {}

    /** Four ints, most significant first. */
    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected an int array of length 4 for a UUID, got " + tag);
        }
        int[] v = a.getAsIntArray();
        long most = (long) v[0] << 32 | (v[1] & 0xFFFFFFFFL);
        long least = (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        if (tag.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 3) {
            int[] v = a.getAsIntArray();
            return Optional.of(new BlockPos(v[0], v[1], v[2]));
        }
        return Optional.empty();
    }
}
