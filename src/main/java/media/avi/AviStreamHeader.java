/*
 * Immutable stream header whose scale, rate and length feed the AviIndex duration math. streamKind
 * maps the stream type code to 1 for audio, 2 for video and 3 for text.
 */
package media.avi;

import util.Assertions;

/**
 * Describes a RIFF 'strh' chunk (AVI stream header).
 */
public final class AviStreamHeader implements TypedChunk {

    /** The FourCC for {@link AviStreamHeader}: 'strh'. */
    private static final int TYPE = 0x68727473;

    public final int streamType;
    public final int scale;
    public final int rate;
    public final int length;
    public final int quality;
    public final int sampleSize;

    public AviStreamHeader(
            int streamType, int scale, int rate, int length, int quality, int sampleSize) {
        this.streamType = streamType;
        this.scale = scale;
        this.rate = rate;
        this.length = length;
        this.quality = quality;
        this.sampleSize = sampleSize;
    }

    @Override
    public int typeId() {
        return TYPE;
    }

    public int streamKind() {
        switch (streamType) {
            case 0x73647561: // 'auds'
                return 1;
            case 0x73646976: // 'vids'
                return 2;
            case 0x73747874: // 'txts'
                return 3;
            // Unknown types log a warning and return -1, which the AviIndex constructor rejects
            // through its argument check.
            default:
                Assertions.warn("AviStreamHeaderChunk", "Found unsupported streamType fourCC: "
                        + Integer.toHexString(streamType));
                return -1;
        }
    }
}
