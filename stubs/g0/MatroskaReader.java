package g0;

import android.util.SparseArray;

import audio.frame.VodDataSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.PacketBuffer;

/**
 * Stands in for the media engine's MatroskaExtractor state that PlayerBridge's element handlers
 * read and write: the segment, cluster and cue values, the tracks by number, and the block being
 * read. Times are microseconds once scaled by the timecode scale (nanoseconds per tick).
 */
public final class MatroskaReader {
    public long timecodeScale = 1000000L;
    public long segmentContentPosition = -1L;
    public long seekEntryPosition = -1L;
    public long clusterTimeUs = -9223372036854775807L;
    public long blockDurationUs = -9223372036854775807L;
    public long blockDiscardPadding;
    public boolean blockHasReferenceBlock;
    public int additionalIdType;
    public int encodingType;
    public boolean cueClusterPositionSeen;
    public List<Long> cueTimesUs;
    public List<Long> cueClusterPositions;
    public TrackEntry currentTrack;
    public final SparseArray<TrackEntry> tracks = new SparseArray<>();
    public final BlockReader blockReader = new BlockReader();
    public final PacketBuffer intBuffer = new PacketBuffer(4);
    public final PacketBuffer scratch = new PacketBuffer();
    public final PacketBuffer blockAdditionalData = new PacketBuffer();
    public int blockState;
    public int blockTrack;
    public int blockHeaderLength;
    public int frameCount;
    public int frameIndex;
    public int[] frameSizes;
    public long blockTimeUs;
    public int blockKeyframe;

    /** Track-level elements start a track when none is open. */
    public void ensureTrack(int id) {
        if (currentTrack == null) {
            currentTrack = new TrackEntry();
        }
    }

    /** Cue elements start the cue lists when none are open. */
    public void ensureCuePoint(int id) {
        if (cueTimesUs == null) {
            cueTimesUs = new ArrayList<>();
            cueClusterPositions = new ArrayList<>();
        }
    }

    public long scaleTime(long ticks) {
        return ticks * timecodeScale / 1000L;
    }

    /** Reads into scratch until it holds count bytes from the start of the block. */
    public void ensureBuffered(VodDataSource input, int count) {
        if (scratch.limit >= count) {
            return;
        }
        if (scratch.data.length < count) {
            scratch.data = Arrays.copyOf(scratch.data, Math.max(scratch.data.length * 2, count));
        }
        input.readFully(scratch.data, scratch.limit, count - scratch.limit);
        scratch.limit = count;
    }

    /** Copies one frame of size bytes into the track's queue and returns the bytes written. */
    public int readSampleData(VodDataSource input, TrackEntry track, int size, boolean inBlockGroup) {
        byte[] frame = new byte[size];
        input.readFully(frame, 0, size);
        track.contentEncoding.append(frame, 0, size);
        return size;
    }

    public void commitSample(TrackEntry track, long timeUs, int flags, int size, int offset) {
        track.contentEncoding.commit(timeUs, flags, size, offset);
    }
}
