package media.util;

/**
 * Timing data shared by the stream handlers of one program. Programs after the first get their own
 * copy of the first program's bytes, so adjusting one does not move another.
 */
public final class SectionPayload {
    public final byte[] bytes;

    public SectionPayload(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
