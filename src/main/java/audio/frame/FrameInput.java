package audio.frame;

/** A source of frame bytes that reads exactly the bytes asked for (TimeFormatter.readUnsigned). */
public interface FrameInput {
    void readFully(byte[] target, int offset, int length);
}
