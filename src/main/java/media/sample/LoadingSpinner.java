package media.sample;

import util.PacketBuffer;

/**
 * The state of one movie fragment being read: its sample runs, key frames, encryption and
 * subsample data.
 */
public final class LoadingSpinner {
    public TrackRef ref;
    public ImageLayoutListener encryption;
    public int size;
    public long offset;
    public boolean longOffsets;
    public boolean hasSubsamples;
    public boolean encrypted;
    public int[] runLengths = new int[0];
    public boolean[] keyFrames = new boolean[0];
    public boolean[] subsampleTable = new boolean[0];
    public final PacketBuffer encryptionData = new PacketBuffer();
}
