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

    public void incrementThirdCount() {
        this.thirdCount++;
    }

    public void incrementSecondCount() {
        this.secondCount++;
    }
}
