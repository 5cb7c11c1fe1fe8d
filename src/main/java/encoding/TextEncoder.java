/*
 * Encodes the PJL commands sent to a printer.
 */
package encoding;

import java.nio.charset.StandardCharsets;

public class TextEncoder {
    /** The text's ASCII bytes. */
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
