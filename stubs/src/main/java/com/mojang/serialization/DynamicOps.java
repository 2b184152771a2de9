// Stand-in for DataFixerUpper.
package com.mojang.serialization;

/**
 * A data format. The stand-in moves values through plain Java values: String, Number, Boolean,
 * List and Map with String keys.
 */
public interface DynamicOps<T> {
    Object toJava(T value);

    T fromJava(Object value);
}
