// Stand-in for NeoForge's ModConfigSpec, written from this mod's calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/** A config specification: named values that give their default until the host loads or sets them. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Internal: every value defined in this spec, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Internal: loads values by path, as the host does from a config file. Unknown paths are ignored; a value
     * of the wrong type or out of range is corrected to the default, as NeoForge does on load.
     */
    public void load(Map<String, ?> loaded) {
        for (ConfigValue<?> value : values) {
            if (loaded.containsKey(value.getPath())) value.load(loaded.get(value.getPath()));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder() {
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default before any load, where NeoForge throws IllegalStateException for a
            // config not yet loaded.
            return value == null ? defaultValue : value;
        }

        /** Internal: sets the value, as a config file or command would. */
        public void set(T value) {
            this.value = value;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Whether a loaded value is acceptable for this entry. */
        boolean valid(Object loaded) {
            return defaultValue.getClass().isInstance(loaded);
        }

        @SuppressWarnings("unchecked")
        T convert(Object loaded) {
            return (T) loaded;
        }

        void load(Object loaded) {
            set(valid(loaded) ? convert(loaded) : defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object loaded) {
            return loaded instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    && n.longValue() >= min && n.longValue() <= max;
        }

        @Override
        Integer convert(Object loaded) {
            return ((Number) loaded).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Object loaded) {
            return loaded instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
        }

        @Override
        Double convert(Object loaded) {
            return ((Number) loaded).doubleValue();
        }
    }
}
