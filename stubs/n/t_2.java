package n;

/**
 * Stands in for the media engine's ParsableByteArray: a byte array (a) read from position b up to
 * limit c, big-endian.
 */
public final class t_2 {
    public byte[] a;
    public int b;
    public int c;

    public t_2() {
        this.a = new byte[0];
    }

    /** Resets to read data up to limit from position 0. */
    public void G(byte[] data, int limit) {
        this.a = data;
        this.c = limit;
        this.b = 0;
    }

    /** Resets to limit bytes from position 0, reusing the array when it is large enough. */
    public void F(int limit) {
        if (a.length < limit) a = new byte[limit];
        this.c = limit;
        this.b = 0;
    }

    /** Bytes left to read. */
    public int a() {
        return c - b;
    }

    /** Sets the read position. */
    public void I(int position) {
        if (position < 0 || position > c) throw new IllegalArgumentException("position " + position);
        this.b = position;
    }

    /** Skips bytes. */
    public void J(int bytes) {
        I(b + bytes);
    }

    /** Reads one unsigned byte. */
    public int w() {
        return a[b++] & 0xff;
    }

    /** Reads an unsigned 16-bit value. */
    public int C() {
        return (w() << 8) | w();
    }

    /** Reads an unsigned 24-bit value. */
    public int z() {
        return (w() << 16) | (w() << 8) | w();
    }

    /** Copies length bytes into buffer at offset. */
    public void h(byte[] buffer, int offset, int length) {
        System.arraycopy(a, b, buffer, offset, length);
        b += length;
    }
}
