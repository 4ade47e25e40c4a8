// Stand-in for DataFixerUpper's MapCodec: encodes a value as entries of a map (the fields of a record).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Puts this value's entries into prefix (keys made with ops.createString). */
    public abstract <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> prefix);

    /**
     * Here decode takes the entries with their keys already read as strings, where
     * DataFixerUpper's MapCodec takes a MapLike of unread keys; codec() below reads them and fails
     * on the first key that is not a string.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** No fields: always decodes to the supplier's value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> prefix) {
                return DataResult.success(prefix);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    /** This map as a whole map element. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> {
                    Map<String, T> map = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) s::iterator) {
                        DataResult<String> key = ops.getStringValue(p.getFirst());
                        if (!key.isSuccess())
                            return key.map(k -> null);
                        map.put(key.getOrThrow(), p.getSecond());
                    }
                    return self.decode(ops, map);
                });
            }
        };
    }
}
