/*
 * Decodes type-tagged values from a PacketBuffer. The caller reads an unsigned type byte and
 * passes it to readValue, which dispatches on it and recurses for lists, counted maps and objects
 * that end at a marker. Strings carry an unsigned 16-bit length prefix, and numbers and dates are
 * stored as 8-byte doubles.
 */
package app.protocol;

import audio.frame.DataSink;
import util.PacketBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ValueDecoder extends BaseDecoder {
    public long[] history;
    public long lastTimestamp;
    public long[] values;

    public ValueDecoder(DataSink dataSink) {
        super(dataSink);
    }

    /**
     * Reads a 32-bit count, then that many key, type byte and value entries. Values that decode to
     * null are left out, and a repeated key keeps the later value.
     */
    public static HashMap readMap(PacketBuffer packetBuffer) {
        int size = packetBuffer.readInt();
        HashMap map = new HashMap(initialCapacity(size, packetBuffer));
        for (int i = 0; i < size; i++) {
            String key = readString(packetBuffer);
            Serializable value = readValue(packetBuffer.readUnsignedByte(), packetBuffer);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Caps the starting capacity at the bytes left in the buffer, so a declared count of 2,000,000
     * with 100 bytes left starts at 100. A negative count is returned unchanged, and HashMap or
     * ArrayList then throws IllegalArgumentException.
     */
    private static int initialCapacity(int size, PacketBuffer packetBuffer) {
        if (size < 0) {
            return size;
        }
        return Math.min(size, Math.max(0, packetBuffer.data.length - packetBuffer.position));
    }

    /**
     * The length is unsigned, 0 to 65535. The String is built from the bytes just skipped, using
     * the platform default charset.
     */
    public static String readString(PacketBuffer packetBuffer) {
        int readUnsignedShort = packetBuffer.readUnsignedShort();
        int i = packetBuffer.position;
        packetBuffer.skipBytes(readUnsignedShort);
        return new String(packetBuffer.data, i, readUnsignedShort);
    }

    /**
     * Type 0 gives a double, 1 a Boolean that is true only for byte 1, and 2 a string. Type 3
     * gives a map of key and value pairs ending at type 9, type 8 a counted map, type 10 a counted
     * list and type 11 a Date. Any other type returns null without reading.
     */
    public static Serializable readValue(int packetSize, PacketBuffer packetBuffer) {
        if (packetSize == 0) {
            return Double.longBitsToDouble(packetBuffer.readLong());
        }
        if (packetSize != 1) {
            if (packetSize != 2) {
                if (packetSize != 3) {
                    if (packetSize != 8) {
                        ArrayList list;
                        if (packetSize == 10) {
                            // Elements carry their own type bytes, so nested lists and maps decode
                            // recursively; null elements are dropped.
                            int size = packetBuffer.readInt();
                            list = new ArrayList(initialCapacity(size, packetBuffer));
                            for (int i = 0; i < size; i++) {
                                int valueType = packetBuffer.readUnsignedByte();
                                Serializable value = readValue(valueType, packetBuffer);
                                if (value != null) {
                                    list.add(value);
                                }
                            }
                            return list;
                        } else if (packetSize != 11) {
                            return null;
                        } else {
                            // The double is truncated toward zero to whole milliseconds, e.g.
                            // 1500.9 becomes 1500, and the two bytes after it are skipped unread.
                            Date date = new Date((long) Double.longBitsToDouble(packetBuffer.readLong()));
                            packetBuffer.skipBytes(2);
                            return date;
                        }
                    }
                    return readMap(packetBuffer);
                }
                HashMap hashMap = new HashMap();
                while (true) {
                    String key = readString(packetBuffer);
                    int valueType = packetBuffer.readUnsignedByte();
                    // Type 9 after a key ends the object, and the key read just before it is
                    // discarded.
                    if (valueType == 9) {
                        return hashMap;
                    }
                    Serializable value = readValue(valueType, packetBuffer);
                    if (value != null) {
                        hashMap.put(key, value);
                    }
                }
            }
            return readString(packetBuffer);
        } else {
            return packetBuffer.readUnsignedByte() == 1 ? Boolean.TRUE : Boolean.FALSE;
        }
    }
}
