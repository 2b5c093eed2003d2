/*
 * Stand-in for the datafixerupper RecordCodecBuilder, which no registry here serves: builds a
 * MapCodec of a record from one field codec and the record's getter and constructor.
 */
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1> Group1<O, F1> group(RecordCodecBuilder<O, F1> first) {
            return new Group1<>(first);
        }
    }

    public record Group1<O, F1>(RecordCodecBuilder<O, F1> first) {
        public MapCodec<O> apply(Instance<O> instance, Function<? super F1, ? extends O> constructor) {
            return MapCodec.of(
                    value -> first.field().encode(first.getter().apply(value)),
                    map -> constructor.apply(first.field().decode(map)));
        }
    }
}
