// Stand-in for Minecraft's Utf8String, written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Strings as a VarInt byte length followed by UTF-8 bytes, limited to a number of characters. */
public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) {
            // Failures here and in read throw IllegalArgumentException in this stub. Minecraft's
            // Utf8String throws netty's EncoderException on write and DecoderException on read.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int length = VarInt.read(buf);
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalArgumentException("String too long: " + length + " bytes, max " + maxLength * 3);
        }
        if (length > buf.readableBytes()) {
            throw new IllegalArgumentException("String of " + length + " bytes, only " + buf.readableBytes() + " left");
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + value.length() + " characters, max " + maxLength + ")");
        }
        return value;
    }
}
