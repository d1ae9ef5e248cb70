// Stand-in for DataFixerUpper's Products, written from this mod's calls.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Groups of record fields, joined with {@code and} and closed with {@code apply}. */
public final class Products {
    private Products() {
    }

    private static List<App<?, ?>> join(List<App<?, ?>> a, List<App<?, ?>> b) {
        List<App<?, ?>> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /**
     * DataFixerUpper defines these groups up to P16, while this stub stops at P8, so a record
     * codec here can group at most eight fields and no `and` call can produce more than eight.
     */
    public static final class P1<F extends K1, T1> {
        private final List<App<?, ?>> parts;

        public P1(App<F, T1> t1) {
            this(List.of(t1));
        }

        private P1(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> t2) {
            return new P2<>(join(parts, List.of(t2)));
        }

        public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> other) {
            return new P3<>(join(parts, other.parts));
        }

        public <T2, T3, T4> P4<F, T1, T2, T3, T4> and(P3<F, T2, T3, T4> other) {
            return new P4<>(join(parts, other.parts));
        }

        public <T2, T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P4<F, T2, T3, T4, T5> other) {
            return new P5<>(join(parts, other.parts));
        }

        public <T2, T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P5<F, T2, T3, T4, T5, T6> other) {
            return new P6<>(join(parts, other.parts));
        }

        public <T2, T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P6<F, T2, T3, T4, T5, T6, T7> other) {
            return new P7<>(join(parts, other.parts));
        }

        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        /**
         * DataFixerUpper's `apply` takes any Applicative for F, while this stub takes only a
         * RecordCodecBuilder instance. The stub hands the collected parts to `combine` as one list
         * and casts each array slot back unchecked, so the order of `parts` must match the
         * function's argument order.
         */
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0]));
        }
    }

    public static final class P2<F extends K1, T1, T2> {
        private final List<App<?, ?>> parts;

        public P2(App<F, T1> t1, App<F, T2> t2) {
            this(List.of(t1, t2));
        }

        private P2(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T3> P3<F, T1, T2, T3> and(App<F, T3> t3) {
            return new P3<>(join(parts, List.of(t3)));
        }

        public <T3, T4> P4<F, T1, T2, T3, T4> and(P2<F, T3, T4> other) {
            return new P4<>(join(parts, other.parts));
        }

        public <T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P3<F, T3, T4, T5> other) {
            return new P5<>(join(parts, other.parts));
        }

        public <T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P4<F, T3, T4, T5, T6> other) {
            return new P6<>(join(parts, other.parts));
        }

        public <T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P5<F, T3, T4, T5, T6, T7> other) {
            return new P7<>(join(parts, other.parts));
        }

        public <T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P6<F, T3, T4, T5, T6, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, BiFunction<T1, T2, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<F extends K1, T1, T2, T3> {
        private final List<App<?, ?>> parts;

        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
            this(List.of(t1, t2, t3));
        }

        private P3(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> t4) {
            return new P4<>(join(parts, List.of(t4)));
        }

        public <T4, T5> P5<F, T1, T2, T3, T4, T5> and(P2<F, T4, T5> other) {
            return new P5<>(join(parts, other.parts));
        }

        public <T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P3<F, T4, T5, T6> other) {
            return new P6<>(join(parts, other.parts));
        }

        public <T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P4<F, T4, T5, T6, T7> other) {
            return new P7<>(join(parts, other.parts));
        }

        public <T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P5<F, T4, T5, T6, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function3<T1, T2, T3, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public static final class P4<F extends K1, T1, T2, T3, T4> {
        private final List<App<?, ?>> parts;

        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
            this(List.of(t1, t2, t3, t4));
        }

        private P4(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> t5) {
            return new P5<>(join(parts, List.of(t5)));
        }

        public <T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P2<F, T5, T6> other) {
            return new P6<>(join(parts, other.parts));
        }

        public <T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P3<F, T5, T6, T7> other) {
            return new P7<>(join(parts, other.parts));
        }

        public <T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P4<F, T5, T6, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function4<T1, T2, T3, T4, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public static final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final List<App<?, ?>> parts;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
            this(List.of(t1, t2, t3, t4, t5));
        }

        private P5(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> t6) {
            return new P6<>(join(parts, List.of(t6)));
        }

        public <T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P2<F, T6, T7> other) {
            return new P7<>(join(parts, other.parts));
        }

        public <T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P3<F, T6, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final List<App<?, ?>> parts;

        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
            this(List.of(t1, t2, t3, t4, t5, t6));
        }

        private P6(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> t7) {
            return new P7<>(join(parts, List.of(t7)));
        }

        public <T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P2<F, T7, T8> other) {
            return new P8<>(join(parts, other.parts));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public static final class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> {
        private final List<App<?, ?>> parts;

        public P7(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) {
            this(List.of(t1, t2, t3, t4, t5, t6, t7));
        }

        private P7(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> t8) {
            return new P8<>(join(parts, List.of(t8)));
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    public static final class P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final List<App<?, ?>> parts;

        public P8(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) {
            this(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }

        private P8(List<App<?, ?>> parts) {
            this.parts = parts;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }

}
