/*
 * Access to a media codec list: count, lookup by index, feature queries on codec capabilities, and
 * an enabled flag.
 */
package media;

import android.media.MediaCodecInfo;

public interface CodecList {
    MediaCodecInfo getCodecInfo(int i);

    boolean isFeatureRequired(String str, MediaCodecInfo.CodecCapabilities codecCapabilities);

    int getCodecCount();

    boolean isFeatureSupported(String str, String str2, MediaCodecInfo.CodecCapabilities codecCapabilities);

    boolean isEnabled();
}
