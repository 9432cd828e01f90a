/*
 * Writes a fixed header into a PacketBuffer. After tag 6 it puts a long, an int and three shorts
 * under numbered slots 1 to 5, then a boolean flag, and returns the buffer's size.
 */
package app.net;

public final class PacketWriter extends PacketBase {
    public static int writeHeader(PacketBuffer packetBuffer, boolean flag, long longValue, short shortValue, int intValue, short secondShort, short thirdShort) {
        // The writes run in slot order 1, 3, 5, 4, 2, not in parameter order: secondShort goes to
        // slot 4 and thirdShort to slot 5. Reordering these calls changes the order in which
        // values reach the buffer.
        packetBuffer.writeTag(6);
        writeLongField(packetBuffer, longValue);
        writeIntField(packetBuffer, intValue);
        writeThirdShort(packetBuffer, thirdShort);
        writeSecondShort(packetBuffer, secondShort);
        writeShortField(packetBuffer, shortValue);
        writeFlag(packetBuffer, flag);
        // The value returned is whatever size() reports after every field has been written.
        return sizeOf(packetBuffer);
    }

    public static void writeIntField(PacketBuffer packetBuffer, int value) {
        packetBuffer.putInt(3, value);
    }

    public static void writeLongField(PacketBuffer packetBuffer, long value) {
        packetBuffer.putLong(1, value);
    }

    public static void writeShortField(PacketBuffer packetBuffer, short value) {
        packetBuffer.putShort(2, value);
    }

    /**
     * Unlike the other fields, the flag is written without a slot number.
     */
    public static void writeFlag(PacketBuffer packetBuffer, boolean flag) {
        packetBuffer.putBool(flag);
    }

    public static void writeSecondShort(PacketBuffer packetBuffer, short value) {
        packetBuffer.putShort(4, value);
    }

    public static void writeThirdShort(PacketBuffer packetBuffer, short value) {
        packetBuffer.putShort(5, value);
    }

    public static int sizeOf(PacketBuffer packetBuffer) {
        return packetBuffer.size();
    }
}
