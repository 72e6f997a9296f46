package app.media;

import util.PacketBuffer;

/**
 * Handed the payload of one sample with its presentation time.
 */
public interface SampleListener {
    void onEvent(long timeUs, PacketBuffer data);
}
