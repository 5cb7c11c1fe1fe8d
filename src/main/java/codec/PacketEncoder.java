/*
 * Encodes BLE commands: header, command and length, each two bytes big-endian, then the data.
 */
package codec;

import java.nio.ByteBuffer;

import packet.CommandPacket;

public class PacketEncoder {
    public static byte[] encode(CommandPacket packet) {
        return encode(packet, new byte[0]);
    }

    public static byte[] encode(CommandPacket packet, byte[] data) {
        return ByteBuffer.allocate(6 + data.length)
                .putShort(packet.getHeader())
                .putShort(packet.getCommand())
                .putShort(packet.getLength())
                .put(data)
                .array();
    }
}
