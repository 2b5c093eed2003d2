/*
 * Stand-in for the datafixerupper MapCodec, which no registry here serves: turns a value into a
 * plain map of fields and back.
 */
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public interface MapCodec<A> {
    A decode(Map<String, ?> input);

    Map<String, Object> encode(A value);

    static <A> MapCodec<A> of(Function<A, Map<String, Object>> encoder, Function<Map<String, ?>, A> decoder) {
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, ?> input) {
                return decoder.apply(input);
            }

            @Override
            public Map<String, Object> encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    /** A codec of a value with no fields, which always decodes to the same value. */
    static <A> MapCodec<A> unit(A value) {
        return of(a -> Map.of(), map -> value);
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
