package engine;

/**
 * Stand-in for the media engine's decoder counters, which its renderers update and its event
 * dispatchers hand on under the object's lock.
 */
public final class DecoderStats {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int renderedOutputBufferCount;
    public int droppedBufferCount;
}
