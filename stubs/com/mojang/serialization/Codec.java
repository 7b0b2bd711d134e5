// Stand-in for Mojang's DataFixerUpper Codec: a pair of functions to and from an NBT tag.
package com.mojang.serialization;

import java.util.Objects;
import java.util.function.Function;
import net.minecraft.nbt.Tag;

/**
 * Real codecs return DataResult over any DynamicOps.
 */
public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}
