// Stand-in for DataFixerUpper's DynamicOps, written from this mod's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A serialized format (JSON, NBT) seen as maps with string keys, lists, strings, numbers and
 * booleans. Codecs read and write values through it.
 */
public interface DynamicOps<T> {
    T empty();

    /** A number of the same kind as {@code value} (Integer, Long, Float, Double, Byte, Short). */
    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** A map; the entries keep the given order. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    /** The format itself, under any wrapper such as RegistryOps (stand-in hook). */
    default DynamicOps<T> format() {
        return this;
    }

    /** Copies {@code input} into another format, shape by shape (as is when both are the same format). */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // Here one shared default converts between all formats. In DataFixerUpper, each format
        // implements convertTo itself.
        if (outOps.format() == format()) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> out = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> out.put(k, convertTo(outOps, v)));
            return outOps.createMap(out);
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            return outOps.createList(list.getOrThrow().stream().map(v -> convertTo(outOps, v)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return outOps.createNumeric(number.getOrThrow());
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) {
            return outOps.createBoolean(bool.getOrThrow());
        }
        return outOps.empty();
    }
}
