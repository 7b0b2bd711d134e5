// Stand-in for Minecraft's StreamCodec: a paired encoder and decoder, composable into record codecs.
package net.minecraft.network.codec;

import java.util.function.Function;

/**
 * Offers only of and composite; Minecraft's StreamCodec also has map, mapStream, apply, dispatch
 * and unit, among others.
 */
public interface StreamCodec<B, T> extends StreamDecoder<B, T>, StreamEncoder<B, T> {

    /**
     * Function3 to Function6 are nested here; Minecraft's composites take the ones in
     * com.mojang.datafixers.util.
     */
    @FunctionalInterface
    interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    static <B, T> StreamCodec<B, T> of(StreamEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, T value) {
                encoder.encode(buf, value);
            }
        };
    }

    // In the composites, fields are written and read in parameter order; Java evaluates the
    // factory's arguments left to right, so the decode order matches.

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> factory) {
        return of(
                (buf, value) -> {
                    codec1.encode(buf, getter1.apply(value));
                    codec2.encode(buf, getter2.apply(value));
                    codec3.encode(buf, getter3.apply(value));
                },
                buf -> factory.apply(codec1.decode(buf), codec2.decode(buf), codec3.decode(buf)));
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> factory) {
        return of(
                (buf, value) -> {
                    codec1.encode(buf, getter1.apply(value));
                    codec2.encode(buf, getter2.apply(value));
                    codec3.encode(buf, getter3.apply(value));
                    codec4.encode(buf, getter4.apply(value));
                },
                buf -> factory.apply(codec1.decode(buf), codec2.decode(buf), codec3.decode(buf),
                        codec4.decode(buf)));
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return of(
                (buf, value) -> {
                    codec1.encode(buf, getter1.apply(value));
                    codec2.encode(buf, getter2.apply(value));
                    codec3.encode(buf, getter3.apply(value));
                    codec4.encode(buf, getter4.apply(value));
                    codec5.encode(buf, getter5.apply(value));
                },
                buf -> factory.apply(codec1.decode(buf), codec2.decode(buf), codec3.decode(buf),
                        codec4.decode(buf), codec5.decode(buf)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return of(
                (buf, value) -> {
                    codec1.encode(buf, getter1.apply(value));
                    codec2.encode(buf, getter2.apply(value));
                    codec3.encode(buf, getter3.apply(value));
                    codec4.encode(buf, getter4.apply(value));
                    codec5.encode(buf, getter5.apply(value));
                    codec6.encode(buf, getter6.apply(value));
                },
                buf -> factory.apply(codec1.decode(buf), codec2.decode(buf), codec3.decode(buf),
                        codec4.decode(buf), codec5.decode(buf), codec6.decode(buf)));
    }
}
