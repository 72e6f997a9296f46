/*
 * Pairs a sample index with its time in microseconds; the constructor takes the index first.
 */
package media.sample;

public final class ChunkPosition {

    public final long timeUs;
    public final int index;

    public ChunkPosition(int sampleIndex, long timeUs) {
        this.timeUs = timeUs;
        this.index = sampleIndex;
    }
}
