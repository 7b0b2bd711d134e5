// Stand-in for Minecraft's DataComponentType: a typed item component, saved through its codec.
package net.minecraft.core.component;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

public class DataComponentType<T> {
    @Nullable private final Codec<T> codec;

    private DataComponentType(@Nullable Codec<T> codec) { this.codec = codec; }

    @Nullable
    public Codec<T> codec() { return codec; }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    public static class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * Builds with no codec set; the real builder then throws.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(codec); }
    }
}
