package u;

/** Stand-in for the media engine's analytics listener: dropped-frame reports (g). */
public interface b_2 {
    void g(int droppedFrames, long elapsedMs);
}
