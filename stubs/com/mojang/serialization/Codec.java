/*
 * Stand-in for the datafixerupper Codec, which no registry here serves: turns a value into plain
 * data (strings, lists, maps) and back. A value that cannot be decoded throws
 * IllegalArgumentException.
 */
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    A decode(Object input);

    Object encode(A value);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public A decode(Object input) {
                return decoder.apply(input);
            }

            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    /** A codec for one field of a map, as {"name": value}. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(value -> Map.of(name, encode(value)), map -> {
            if (!map.containsKey(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + map);
            }
            return decode(map.get(name));
        });
    }
}
