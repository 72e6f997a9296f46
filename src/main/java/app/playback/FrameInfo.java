/*
 * Holds the DanmakuEngine source, decoder input and index for one frame queued on a VideoSink
 * through registerInputFrame.
 */
package app.playback;

import media.DecoderInput;
import playback.DanmakuEngine;

public final class FrameInfo {
    public final DecoderInput decoderInput;
    public final DanmakuEngine source;
    public final int index;

    public FrameInfo(DanmakuEngine source, DecoderInput decoderInput, int index, long presentationTimeUs) {
        this.source = source;
        this.decoderInput = decoderInput;
        this.index = index;
    }
}
