package media.sample;

/**
 * One sample encryption box: whether it applies, the per-sample IV size, and the IV used when that
 * size is 0.
 */
public final class ImageLayoutListener {
    public final boolean valid;
    public final int ivSize;
    public final byte[] defaultIv;

    public ImageLayoutListener(boolean valid, int ivSize, byte[] defaultIv) {
        this.valid = valid;
        this.ivSize = ivSize;
        this.defaultIv = defaultIv;
    }
}
