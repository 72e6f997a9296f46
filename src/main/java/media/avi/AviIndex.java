/*
 * Seek index for one AVI stream, accepting only audio or video headers. The constructor derives
 * the stream's chunk tags and a total duration from the header's scale, rate and length. seekTo
 * converts a time into a unit number, searches the unit numbers stored in sizes, and returns the
 * matching entries of offsets as seek points.
 */
package media.avi;

import audio.frame.DataSink;
import audio.frame.SeekPoint;
import audio.frame.SeekResult;

import java.math.RoundingMode;
import java.util.Arrays;

import util.Assertions;
import util.MathUtil;

/**
 * Index of an AVI stream.
 */
public final class AviIndex {

    public final DataSink output;
    public final AviStreamHeader header;
    public final int streamTag;
    public final int timeScaleTag;
    public final long unitDuration;

    public long[] offsets;
    public int[] sizes;
    public int chunkSize;
    public int bytesRemaining;
    public int chunkIndex;
    public int keyFrameCount;
    public int indexCount;
    public long lastPosition;
    public int timeScale;

    public AviIndex(int i, AviStreamHeader aviStreamHeader, DataSink dataSink) {
        int chunkType;
        int len = aviStreamHeader.length;
        this.header = aviStreamHeader;
        int streamKind = this.header.streamKind();
        Assertions.checkArgument(streamKind == 1 || streamKind == 2);
        if (streamKind == 2) {
            chunkType = 1667497984;
        } else {
            chunkType = 1651965952;
        }
        // Builds two ASCII digits from the stream number, with the ones digit in the high byte and
        // the tens digit in the low byte: stream 3 gives ('3' << 8) | '0', which is 0x3330.
        int digits = (i % 10 + 48) << 8 | (i / 10 + 48);
        this.timeScaleTag = chunkType | digits;
        this.unitDuration = MathUtil.scaleDuration((long) len, ((long) this.header.scale) * 1000000, (long) this.header.rate, RoundingMode.DOWN);
        this.output = dataSink;
        // Only video streams get this second tag; audio streams store -1.
        this.streamTag = streamKind == 2 ? digits | 0x62640000 : -1;
        this.lastPosition = -1;
        this.offsets = new long[512];
        this.sizes = new int[512];
        this.timeScale = len;
    }

    public SeekPoint sampleAt(int index) {
        return new SeekPoint(this.unitDuration / this.timeScale * ((long) this.sizes[index]), this.offsets[index]);
    }

    public SeekResult seekTo(long timeUs) {
        // With no entries recorded, seeking always lands at time 0 and lastPosition, which starts
        // at -1.
        if (this.indexCount == 0) {
            SeekPoint seekPoint = new SeekPoint(0, this.lastPosition);
            return new SeekResult(seekPoint, seekPoint);
        }
        // The per-unit duration is the total duration divided by timeScale using integer division.
        // For example, 10,000,000 over 250 units gives 40,000, so 1,000,000 us maps to unit 25.
        int frameIndex = (int) (timeUs / (this.unitDuration / this.timeScale));
        int binarySearch = MathUtil.binarySearch(Arrays.copyOf(this.sizes, this.indexCount), frameIndex, true, true);
        if (this.sizes[binarySearch] == frameIndex) {
            SeekPoint seekPoint = sampleAt(binarySearch);
            return new SeekResult(seekPoint, seekPoint);
        }
        SeekPoint sampleAt = sampleAt(binarySearch);
        // A miss pairs the found entry with the next one when it exists; otherwise both sides of
        // the result use the found entry.
        int nextIndex = binarySearch + 1;
        if (nextIndex < this.indexCount) {
            return new SeekResult(sampleAt, sampleAt(nextIndex));
        }
        return new SeekResult(sampleAt, sampleAt);
    }
}
