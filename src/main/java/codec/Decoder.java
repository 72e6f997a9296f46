package codec;

import app.core.DecodeResult;
import app.playback.model.SizedHolder;

/**
 * Turns one buffered metadata sample into its decoded entries.
 */
public interface Decoder {
    DecodeResult decode(SizedHolder sizedHolder);
}
