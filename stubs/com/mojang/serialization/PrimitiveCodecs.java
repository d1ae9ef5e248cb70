// Stand-in helper for DataFixerUpper's Codec (its primitive codecs), written from this mod's calls.
package com.mojang.serialization;

import java.util.function.Function;

/** The number, boolean and string codecs behind {@link Codec#INT} and friends. */
final class PrimitiveCodecs {
    private PrimitiveCodecs() {
    }

    static final Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    static final Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    static final Codec<Integer> INT = number(Number::intValue);
    static final Codec<Long> LONG = number(Number::longValue);
    static final Codec<Float> FLOAT = number(Number::floatValue);
    static final Codec<Double> DOUBLE = number(Number::doubleValue);

    /**
     * Every number codec here encodes through createNumeric, whereas the library's INT, LONG,
     * FLOAT and DOUBLE call createInt, createLong, createFloat and createDouble.
     */
    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success(ops.createNumeric(input));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        };
    }
}
