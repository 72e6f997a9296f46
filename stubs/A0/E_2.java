package A0;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import l0.a_2;
import l0.d_2;
import l0.k_2;
import l0.l_2;

/** Stands in for media engine helpers called through one class: content metadata, functions and subtitle parsing. */
public final class E_2 {
    /** The content length stored in a cache key's metadata ("exo_len", 8 bytes big-endian); -1 if unknown. */
    public static long d(Map<String, byte[]> metadata) {
        byte[] value = metadata.get("exo_len");
        return value == null || value.length != 8 ? -1L : ByteBuffer.wrap(value).getLong();
    }

    public static Object h(Function function, Object input) {
        return function.apply(input);
    }

    public static Object q(Function function, Object input) {
        return function.apply(input);
    }

    /** Parses length bytes of data with parser into one Subtitle holding every cue group it gives. */
    public static d_2 a(l_2 parser, byte[] data, int length) {
        final List<a_2> groups = new ArrayList<>();
        parser.x(data, 0, length, k_2.ALL, value -> groups.add((a_2) value));
        return new d_2(groups);
    }
}
