/*
 * The head of a BLE command to the printer: header, command code and the length of its data.
 */
package packet;

public class CommandPacket {
    private short header;
    private short command;
    private short length;

    public short getHeader() {
        return header;
    }

    public void setHeader(short header) {
        this.header = header;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }
}
