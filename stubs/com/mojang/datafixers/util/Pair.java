/*
 * Stand-in for the datafixerupper Pair, which no registry here serves: an immutable pair with the
 * members this project calls.
 */
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
