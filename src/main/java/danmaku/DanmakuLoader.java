package danmaku;

/** Holds the danmaku load the player page started last. */
public final class DanmakuLoader {
    public DanmakuLoadResult result;
}
