package media.ts;

/**
 * The track ids one stream handler may use: programNumber/firstId, then firstId + step and so on.
 */
public final class PayloadContext {
    public final int programNumber;
    public final int firstId;
    public final int step;

    public PayloadContext(int programNumber, int firstId, int step) {
        this.programNumber = programNumber;
        this.firstId = firstId;
        this.step = step;
    }
}
