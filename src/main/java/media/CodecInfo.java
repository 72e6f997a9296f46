package media;

import android.media.MediaCodecInfo;

import app.core.CodecFormat;

/**
 * One decoder the platform lists: the MIME type it decodes (name), the platform's description of
 * it, and whether it runs in hardware.
 */
public final class CodecInfo {
    public final String name;
    public final MediaCodecInfo codecInfo;
    public final boolean hardwareAccelerated;

    public CodecInfo(String name, MediaCodecInfo codecInfo, boolean hardwareAccelerated) {
        this.name = name;
        this.codecInfo = codecInfo;
        this.hardwareAccelerated = hardwareAccelerated;
    }

    /**
     * A format without a MIME type matches nothing. Without a platform description only the type
     * is known, and the caller has already compared it.
     */
    public boolean matchesFormat(CodecFormat format, boolean exact) {
        if (format.mimeType == null) {
            return false;
        }
        if (this.codecInfo == null) {
            return true;
        }
        for (String type : this.codecInfo.getSupportedTypes()) {
            if (type.equalsIgnoreCase(this.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the platform gives capabilities for this type; a decoder that cannot report them
     * cannot be configured.
     */
    public boolean isSupported(CodecFormat format) {
        if (this.codecInfo == null) {
            return true;
        }
        try {
            return this.codecInfo.getCapabilitiesForType(this.name) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
