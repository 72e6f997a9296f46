package g0;

import audio.frame.SchemeData;
import y.SampleQueue;

/**
 * Stands in for the media engine's Matroska track: the values of one TrackEntry element as the
 * element handlers set them, and contentEncoding, the sample queue its blocks are written to.
 */
public final class TrackEntry {
    public String codecId;
    public int number;
    public int trackType;
    public boolean flagDefault = true;
    public boolean flagForced;
    public int defaultDuration;
    public int fourcc;
    public int width = -1;
    public int height = -1;
    public int displayWidth = -1;
    public int displayHeight = -1;
    public int displayUnit;
    public int stereoMode = -1;
    public int projectionType = -1;
    public boolean hasColorInfo;
    public int bitsPerChannel = -1;
    public int colorSpace = -1;
    public int colorTransfer = -1;
    public int colorRange = -1;
    public int maxContentLuminance = 1000;
    public int maxFrameAverageLuminance = 200;
    public int maxBlockAdditionId;
    public int channelCount = 1;
    public int audioBitDepth = -1;
    public long codecDelayNs;
    public long seekPreRollNs;
    public byte[] codecPrivate;
    public byte[] sourceData;
    public byte[] contentEncryption;
    public byte[] contentKeyId;
    public SchemeData schemeData;
    public SampleQueue contentEncoding = new SampleQueue();
}
