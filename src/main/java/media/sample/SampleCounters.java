package media.sample;

/**
 * Plain counters with no synchronization.
 */
public final class SampleCounters {
    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int fourthCount;
    public int fifthCount;
    // Danmaku settings generations (DanmakuConfig.counters): a cue records the filter generation
    // it was last filtered in (PlayerBridge.drawDanmaku), the others likewise for measuring,
    // visibility, first showing and sync offset.
    public int measureFlag;
    public int visibleFlag;
    public int filterFlag;
    public int firstShownFlag;
    public int syncOffsetFlag;

    public void incrementThirdCount() {
        this.thirdCount++;
    }

    public void incrementSecondCount() {
        this.secondCount++;
    }

    // A changed filter or visibility setting makes the frame renderer lay its cues out again.
    public void updateFilterFlag() {
        this.filterFlag++;
    }

    public void updateVisibleFlag() {
        this.visibleFlag++;
    }
}
