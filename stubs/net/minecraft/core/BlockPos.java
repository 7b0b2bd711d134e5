// Stand-in for Minecraft's BlockPos: an immutable block position, with a mutable variant.
package net.minecraft.core;

import net.minecraft.util.Mth;

/**
 * Positions are plain int triples; asLong packs x into the top 26 bits, z into the middle 26 and y
 * into the low 12, and of() sign-extends each field back.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Stores a position as three ints. */
    public static final com.mojang.serialization.Codec<BlockPos> CODEC = com.mojang.serialization.Codec.of(
            p -> new net.minecraft.nbt.IntArrayTag(new int[]{p.getX(), p.getY(), p.getZ()}),
            t -> { int[] a = ((net.minecraft.nbt.IntArrayTag) t).getAsIntArray(); return new BlockPos(a[0], a[1], a[2]); });

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Position p) { return containing(p.x(), p.y(), p.z()); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos immutable() { return this; }

    public long asLong() { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }
        public MutableBlockPos move(Direction d) { return move(d.getStepX(), d.getStepY(), d.getStepZ()); }

        @Override
        public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
