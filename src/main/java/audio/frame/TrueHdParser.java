package audio.frame;

/**
 * Groups TrueHD access units into samples of 16 units, as the format's sync frames require.
 */
public final class TrueHdParser {
    public final byte[] syncFrameHeader = new byte[10];
    public boolean foundSyncFrame;
    public int chunkSampleCount;
    public long chunkTimeUs;
    public int chunkFlags;
    public int chunkSize;
    public int chunkOffset;
}
