package y;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the media engine's SampleQueue: the bytes of the samples written to one track and,
 * once committed, each sample's time (microseconds), flags (1: key frame), size and the offset of
 * its end from the end of the written bytes.
 */
public final class SampleQueue {
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public final List<long[]> samples = new ArrayList<>();

    public void append(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    public void commit(long timeUs, int flags, int size, int offset) {
        samples.add(new long[] {timeUs, flags, size, offset});
    }
}
