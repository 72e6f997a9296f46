package constants;

/** Sizes shared by the frame readers. */
public final class Defaults {
    // A frame starts with two header bytes: the final flag and opcode, then the length byte.
    public static final int headerBytes = 2;

    private Defaults() {
    }
}
