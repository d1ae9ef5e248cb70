// Stand-in for Minecraft's ByteBufCodecs, written from this mod's calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

/** Stream codecs for plain values. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarInt::writeLong, VarInt::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    /** Any NBT tag: a type byte, then its body. */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(TagIo::write, TagIo::read);

    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IllegalArgumentException("Not a compound tag: " + tag);
    }, compound -> compound);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> Utf8String.write(b, v, maxLength), b -> Utf8String.read(b, maxLength));
    }

    /** Sends a value as the NBT its codec writes. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Failures throw IllegalArgumentException here, while Minecraft throws Netty's
        // DecoderException or EncoderException.
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag)
                        .getOrThrow(message -> new IllegalArgumentException("Failed to decode: " + message + " " + tag)),
                value -> codec.encodeStart(NbtOps.INSTANCE, value)
                        .getOrThrow(message -> new IllegalArgumentException("Failed to encode: " + message + " " + value)));
    }

    /** A presence flag, then the value when present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((b, v) -> {
            b.writeBoolean(v.isPresent());
            v.ifPresent(value -> codec.encode(b, value));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    /** A VarInt count, then each element. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return StreamCodec.of((b, c) -> {
            VarInt.write(b, c.size());
            for (V v : c) {
                codec.encode(b, v);
            }
        }, b -> {
            int count = VarInt.read(b);
            // This stub rejects any count above the bytes left, a check Minecraft's collection
            // codec does not make, so decoding here fails for a long list of elements that encode
            // to zero bytes, such as unit values.
            if (count < 0 || count > b.readableBytes()) {
                throw new IllegalArgumentException("Bad collection size " + count);
            }
            C c = factory.apply(count);
            for (int i = 0; i < count; i++) {
                c.add(codec.decode(b));
            }
            return c;
        });
    }

    /** A VarInt count, then each key and value. */
    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((b, m) -> {
            VarInt.write(b, m.size());
            m.forEach((k, v) -> {
                keyCodec.encode(b, k);
                valueCodec.encode(b, v);
            });
        }, b -> {
            int count = VarInt.read(b);
            // The map codec makes the same bytes-left check, which Minecraft's map codec does not.
            if (count < 0 || count > b.readableBytes()) {
                throw new IllegalArgumentException("Bad map size " + count);
            }
            M m = factory.apply(count);
            for (int i = 0; i < count; i++) {
                K k = keyCodec.decode(b);
                m.put(k, valueCodec.decode(b));
            }
            return m;
        });
    }

    /** The binary form of tags behind {@link #TAG}. */
    final class TagIo {
        private TagIo() {
        }

        /**
         * The bytes differ from Minecraft's NBT in several ways. Counts are VarInts, strings go
         * through Utf8String, and every list element carries its own type byte. Compounds have no
         * end tag, there are no short, byte-array or int-array tags, and reads have no size
         * accounting.
         */
        private static void write(ByteBuf b, Tag tag) {
            switch (tag) {
                case ByteTag t -> {
                    b.writeByte(1);
                    b.writeByte(t.value());
                }
                case IntTag t -> {
                    b.writeByte(3);
                    b.writeInt(t.value());
                }
                case LongTag t -> {
                    b.writeByte(4);
                    b.writeLong(t.value());
                }
                case FloatTag t -> {
                    b.writeByte(5);
                    b.writeFloat(t.value());
                }
                case DoubleTag t -> {
                    b.writeByte(6);
                    b.writeDouble(t.value());
                }
                case StringTag t -> {
                    b.writeByte(8);
                    Utf8String.write(b, t.value(), Integer.MAX_VALUE / 3);
                }
                case ListTag t -> {
                    b.writeByte(9);
                    VarInt.write(b, t.size());
                    for (Tag element : t) {
                        write(b, element);
                    }
                }
                case CompoundTag t -> {
                    b.writeByte(10);
                    VarInt.write(b, t.size());
                    for (String key : t.keySet()) {
                        Utf8String.write(b, key, 32767);
                        write(b, t.get(key));
                    }
                }
                case LongArrayTag t -> {
                    b.writeByte(12);
                    long[] data = t.getAsLongArray();
                    VarInt.write(b, data.length);
                    for (long l : data) {
                        b.writeLong(l);
                    }
                }
                default -> throw new IllegalArgumentException("Unknown tag " + tag.getClass().getName());
            }
        }

        private static Tag read(ByteBuf b) {
            int type = b.readByte();
            return switch (type) {
                case 1 -> ByteTag.valueOf(b.readByte());
                case 3 -> IntTag.valueOf(b.readInt());
                case 4 -> LongTag.valueOf(b.readLong());
                case 5 -> FloatTag.valueOf(b.readFloat());
                case 6 -> DoubleTag.valueOf(b.readDouble());
                case 8 -> StringTag.valueOf(Utf8String.read(b, Integer.MAX_VALUE / 3));
                case 9 -> {
                    int count = VarInt.read(b);
                    ListTag list = new ListTag();
                    for (int i = 0; i < count; i++) {
                        list.add(read(b));
                    }
                    yield list;
                }
                case 10 -> {
                    int count = VarInt.read(b);
                    CompoundTag compound = new CompoundTag();
                    for (int i = 0; i < count; i++) {
                        String key = Utf8String.read(b, 32767);
                        compound.put(key, read(b));
                    }
                    yield compound;
                }
                case 12 -> {
                    long[] data = new long[VarInt.read(b)];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = b.readLong();
                    }
                    yield new LongArrayTag(data);
                }
                default -> throw new IllegalArgumentException("Unknown tag type " + type);
            };
        }
    }
}
