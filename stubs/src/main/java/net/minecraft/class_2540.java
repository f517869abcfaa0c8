/*
 * Packet buffer that is itself a Netty heap buffer, adding var-int and var-long codecs and UTF-8
 * strings bounded by a character limit.
 */
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;

// Stand-in of Minecraft for running the mod here (not the game's code): a packet buffer: a Netty heap buffer with var-ints and length-checked strings.
public class class_2540 extends UnpooledHeapByteBuf {
    /**
     * Starts empty at 256 bytes, unlike Minecraft's buffer, which only wraps a buffer passed to
     * it.
     */
    public class_2540() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) { writeByte((value & 0x7F) | 0x80); value >>>= 7; }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) { writeByte((int) (value & 0x7F) | 0x80); value >>>= 7; }
        writeByte((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new DecoderException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int len = method_10816();
        if (len < 0 || len > maxLength * 3) throw new DecoderException("The received encoded string buffer length is not allowed: " + len);
        if (len > readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + len + ", but got " + readableBytes());
        byte[] bytes = new byte[len];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public class_2540 method_52974(long v) { writeLong(v); return this; }

    public class_2540 method_52964(boolean v) { writeBoolean(v); return this; }

    public class_2540 method_52940(double v) { writeDouble(v); return this; }
}
