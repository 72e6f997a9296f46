package shared;

import util.PacketBuffer;

/**
 * Stand-in for the media engine's consumer of timed sample payloads.
 */
public interface SampleSink {
    void writeSample(long timeUs, PacketBuffer data);
}
