package com.norvotro.mediaprocess.audio;

/**
 * 16-bit PCM sample helpers.
 */
public class AudioEditUtils {

    /** The sample made of its high and low bytes. */
    public static short byte2Short(byte high, byte low) {
        return (short) ((high << 8) | (low & 0xff));
    }

    /** The sample's bytes, high byte first. */
    public static byte[] short2Byte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
