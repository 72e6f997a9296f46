package s;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media engine's decoder input buffer: a byte buffer of the given capacity that
 * a sample is read into, with the sample's time.
 */
public class f_2 {
    public ByteBuffer data;
    public long timeUs;

    public f_2(int capacity) {
        this.data = ByteBuffer.allocate(Math.max(0, capacity));
    }
}
