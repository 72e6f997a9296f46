package audio.frame;

import app.core.ParserException;
import util.PacketBuffer;

/**
 * Shared checks and writes of the container parsers.
 */
public final class FrameUtils {
    /** Rejects malformed media with the given message. */
    public static void checkArgument(String message, boolean expression) throws ParserException {
        if (!expression) {
            throw ParserException.create(message, null);
        }
    }

    /** Writes a caption sample found in a container's user data to the caption outputs. */
    public static void writeSample(long timeUs, PacketBuffer data, DataSink[] outputs) {
        FrameWriter.writeFrameDirect(timeUs, data, outputs);
    }
}
