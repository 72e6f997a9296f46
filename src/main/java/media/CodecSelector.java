package media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import app.core.CodecFormat;

import java.util.ArrayList;
import java.util.List;

/** Lists the platform's decoders for a MIME type, in the platform's order of preference. */
public final class CodecSelector {
    /**
     * Decoders that take mimeType; secure and tunneling keep only those that offer that playback
     * feature.
     */
    public static List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws DecoderQueryException {
        ArrayList result = new ArrayList();
        if (mimeType == null) {
            return result;
        }
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() || !supports(info, mimeType)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
                if (secure && !capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                    continue;
                }
                if (tunneling && !capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback)) {
                    continue;
                }
                result.add(new CodecInfo(mimeType, info, isHardware(info)));
            }
        } catch (RuntimeException error) {
            throw new DecoderQueryException(error);
        }
        return result;
    }

    /** The decoder query a player's codec selector makes: the same list as getDecoderInfos. */
    public static List queryCodecs(String mimeType, boolean secure, boolean tunneling) throws DecoderQueryException {
        return getDecoderInfos(mimeType, secure, tunneling);
    }

    /**
     * The type a decoder of the base format also plays: Dolby Vision falls back to its HEVC or
     * AVC base layer, E-AC-3 JOC to plain E-AC-3. Null when there is none.
     */
    public static String getAlternativeMimeType(CodecFormat format) {
        String mimeType = format.mimeType;
        if ("audio/eac3-joc".equals(mimeType)) {
            return "audio/eac3";
        }
        if ("video/dolby-vision".equals(mimeType)) {
            String container = format.containerMimeType == null ? "" : format.containerMimeType;
            return container.contains("avc") ? "video/avc" : "video/hevc";
        }
        return null;
    }

    public static boolean supports(MediaCodecInfo info, String mimeType) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isHardwareAccelerated();
        }
        // Before API 29 the platform's software codecs are known by their name prefixes.
        String name = info.getName().toLowerCase(java.util.Locale.ROOT);
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.startsWith("omx.ffmpeg.");
    }
}
