package app.ui2;

/**
 * The callback of a loading source: told when one of its chunks has finished preparing and when
 * one asks to continue loading, so the owner can release it to load again.
 */
public interface SampleSource {
    void releaseChunk(MediaChunk chunk);

    void onPrepared(MediaChunk chunk);
}
