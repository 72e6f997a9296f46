// Stands in for the backend server: the protobuf wire format its messages use, read and written
// without generated classes.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Kind 0 writes a message field by field; kind 1 holds a parsed message: each field number maps to
 * its values in order, a Long for varint and fixed fields, a byte[] for length-delimited ones.
 */
public final class Proto {
    public final int kind;
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final Map<Integer, List<Object>> fields = new LinkedHashMap<>();

    public Proto() {
        this.kind = 0;
    }

    public Proto(byte[] data) {
        this.kind = 1;
        int[] pos = {0};
        byte[] in = data == null ? new byte[0] : data;
        while (pos[0] < in.length) {
            long tag = readVarint(in, pos);
            int wire = (int) (tag & 7);
            Object value;
            if (wire == 0) {
                value = readVarint(in, pos);
            } else if (wire == 2) {
                int length = (int) readVarint(in, pos);
                // A length that reads as negative fails with an array-size exception here, whereas
                // protobuf reports InvalidProtocolBufferException.
                byte[] bytes = new byte[length];
                System.arraycopy(in, pos[0], bytes, 0, length);
                pos[0] += length;
                value = bytes;
            } else if (wire == 1 || wire == 5) {
                int size = wire == 1 ? 8 : 4;
                long bits = 0;
                for (int i = 0; i < size; i++) {
                    bits |= (in[pos[0] + i] & 0xFFL) << (8 * i);
                }
                pos[0] += size;
                value = bits;
            } else {
                // Wire types 3 and 4 (groups) throw here, whereas protobuf parsers accept them.
                throw new IllegalArgumentException("Unsupported wire type " + wire);
            }
            fields.computeIfAbsent((int) (tag >>> 3), k -> new ArrayList<>()).add(value);
        }
    }

    private static long readVarint(byte[] in, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            // Input that ends in the middle of a field throws an index exception here, whereas
            // protobuf's parser throws InvalidProtocolBufferException.
            byte b = in[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    // ---- reading (kind 1) ----

    public long num(int field, long fallback) {
        List<Object> values = fields.get(field);
        return values != null && values.get(values.size() - 1) instanceof Long ? (Long) values.get(values.size() - 1) : fallback;
    }

    public String str(int field) {
        List<Object> values = fields.get(field);
        return values != null && values.get(values.size() - 1) instanceof byte[] ? new String((byte[]) values.get(values.size() - 1), StandardCharsets.UTF_8) : "";
    }

    public byte[] data(int field) {
        List<Object> values = fields.get(field);
        return values != null && values.get(values.size() - 1) instanceof byte[] ? (byte[]) values.get(values.size() - 1) : new byte[0];
    }

    public Proto msg(int field) {
        return new Proto(data(field));
    }

    public List<String> strs(int field) {
        List<String> result = new ArrayList<>();
        for (Object value : fields.getOrDefault(field, new ArrayList<>())) {
            if (value instanceof byte[]) {
                result.add(new String((byte[]) value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    // ---- writing (kind 0) ----

    public Proto varint(int field, long value) {
        tag(field, 0);
        raw(value);
        return this;
    }

    public Proto bytes(int field, byte[] value) {
        tag(field, 2);
        raw(value.length);
        out.write(value, 0, value.length);
        return this;
    }

    /** Empty strings are left out, as a proto3 writer does. */
    public Proto str(int field, String value) {
        if (value != null && !value.isEmpty()) {
            bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    public Proto msg(int field, Proto message) {
        return bytes(field, message.toBytes());
    }

    public Proto float32(int field, float value) {
        tag(field, 5);
        int bits = Float.floatToIntBits(value);
        for (int i = 0; i < 4; i++) {
            out.write(bits >>> (8 * i) & 0xFF);
        }
        return this;
    }

    public Proto double64(int field, double value) {
        tag(field, 1);
        long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            out.write((int) (bits >>> (8 * i) & 0xFF));
        }
        return this;
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    private void tag(int field, int wire) {
        raw((long) field << 3 | wire);
    }

    private void raw(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
