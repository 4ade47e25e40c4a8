// Stand-in for DataFixerUpper's DynamicOps: how a Codec builds and reads one serialized format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    /** A number tag/element of the number's own type (Byte, Integer, Long, Double...). */
    T createNumeric(Number n);

    T createString(String s);

    T createList(Stream<T> elements);

    /** Keys are created with createString. */
    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createBoolean(boolean b) {
        return createNumeric((byte) (b ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createInt(int i) {
        return createNumeric(i);
    }
}
