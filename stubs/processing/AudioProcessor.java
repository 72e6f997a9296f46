package processing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for the media engine's audio processor in the sink's processing chain. */
public class AudioProcessor {
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
