package audio.frame;

/**
 * Extractor input over bytes already in memory. Reading or skipping past the end throws, as the
 * block parser never asks for more than the element size it was given.
 */
public final class VodDataSource {
    public final byte[] data;
    public int position;

    public VodDataSource(byte[] data) {
        this.data = data;
    }

    public void readFully(byte[] target, int offset, int length) {
        checkAvailable(length);
        System.arraycopy(this.data, this.position, target, offset, length);
        this.position += length;
    }

    public void skipFully(int length) {
        checkAvailable(length);
        this.position += length;
    }

    private void checkAvailable(int length) {
        if (length < 0 || length > this.data.length - this.position) {
            throw new IllegalStateException("Read past end of input: " + length + " bytes at " + this.position);
        }
    }
}
