// Stand-in for Minecraft's NbtOps, written from this mod's calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** NBT tags as a {@link DynamicOps}. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        // Gives a new empty CompoundTag in this stub, where Minecraft's NbtOps gives
        // EndTag.INSTANCE.
        return new CompoundTag();
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag type from the boxed class: a Short becomes an IntTag, and a whole number
        // of unknown width becomes an IntTag or LongTag. Minecraft's createNumeric gives a
        // DoubleTag for any Number.
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        if (value instanceof Double d) {
            return DoubleTag.valueOf(d);
        }
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return IntTag.valueOf(s);
        }
        // Numbers of unknown width (such as those parsed from JSON): the narrowest exact tag.
        double d = value.doubleValue();
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            try {
                long l = new BigDecimal(value.toString()).longValueExact();
                return l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l);
            } catch (ArithmeticException | NumberFormatException ignored) {
                // falls through to a double
            }
        }
        return DoubleTag.valueOf(d);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box().doubleValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(new ArrayList<>(list));
        }
        if (input instanceof LongArrayTag array) {
            List<Tag> out = new ArrayList<>();
            for (long l : array.getAsLongArray()) {
                out.add(LongTag.valueOf(l));
            }
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> out = new LinkedHashMap<>();
            for (String key : compound.keySet()) {
                out.put(key, compound.get(key));
            }
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a compound: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
