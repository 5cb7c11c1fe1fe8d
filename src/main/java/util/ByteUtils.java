/*
 * Reads the big-endian fields of the printer's BLE replies.
 */
package util;

public class ByteUtils {
    /** The unsigned 16-bit value of a high and a low byte. */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
