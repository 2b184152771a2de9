// Stand-in for DataFixerUpper.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        // Passes null as the prefix, where DataFixerUpper passes ops.empty().
        return encode(input, ops, null);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A codec between A and the plain Java values that every format can hold. */
    static <A> Codec<A> of(Function<A, Object> write, Function<Object, A> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(Pair.of(read.apply(ops.toJava(input)), input));
                } catch (RuntimeException ex) {
                    return DataResult.error("Cannot decode " + input + ": " + ex);
                }
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored, where DataFixerUpper codecs merge their output into it.
                return DataResult.success(ops.fromJava(write.apply(input)));
            }
        };
    }
}
