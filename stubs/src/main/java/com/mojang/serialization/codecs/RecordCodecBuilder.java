// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from fields (MapCodec + getter) and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private <T> DataResult<Map<T, T>> encodeFrom(O o, DynamicOps<T> ops, Map<T, T> map) {
        return codec.encode(getter.apply(o), ops, map);
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(List.of(t1));
        }

        /**
         * Only one, two or three fields can be grouped in this stub, while the real Instance has
         * group overloads for many more fields.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3) {
            return new P3<>(List.of(t1, t2, t3));
        }
    }

    /** The grouped fields; apply(instance, constructor) makes the record's builder. */
    public static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
                @Override
                public <T> DataResult<Map<T, T>> encode(O input, DynamicOps<T> ops, Map<T, T> prefix) {
                    for (RecordCodecBuilder<O, ?> f : fields) {
                        DataResult<Map<T, T>> r = f.encodeFrom(input, ops, prefix);
                        if (!r.isSuccess())
                            return r;
                    }
                    return DataResult.success(prefix);
                }

                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = fields.get(i).codec.decode(ops, input);
                        if (!r.isSuccess())
                            return r.map(x -> null);
                        values[i] = r.getOrThrow();
                    }
                    return DataResult.success(constructor.apply(values));
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P1<O, T1> extends Product<O> {
        P1(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored here, and the fields are combined by the build method,
         * while in the real library apply works through the instance's applicative.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> f) {
            return build(v -> f.apply((T1) v[0]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, T1, T2> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P3<O, T1, T2, T3> extends Product<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }
}
