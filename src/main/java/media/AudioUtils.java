/*
 * Static wrappers over Android platform calls. They list audio output devices, write to an
 * AudioTrack with a timestamp, create PlaybackParams and set their speed, fetch the connectivity
 * service, and clear a chip's foreground.
 */
package media;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;

import app.image.TextChip;

import com.peldevia.tvbox.MainActivity;

import java.nio.ByteBuffer;

public abstract class AudioUtils {
    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
        // Flag 2 is AudioManager.GET_DEVICES_OUTPUTS, so only output devices are returned.
        return audioManager.getDevices(2);
    }

    public static int writeBuffer(AudioTrack audioTrack, ByteBuffer byteBuffer, int i, long j) {
        // Write mode 1 is AudioTrack.WRITE_NON_BLOCKING, and j is the frame timestamp in
        // nanoseconds.
        return audioTrack.write(byteBuffer, i, 1, j);
    }

    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }

    public static Object getConnectivityService(MainActivity mainActivity) {
        return mainActivity.getSystemService(ConnectivityManager.class);
    }

    public static void removeForeground(TextChip textChip) {
        textChip.setForeground(null);
    }

    public static void setPlaybackSpeed(PlaybackParams playbackParams, float f) {
        playbackParams.setSpeed(f);
    }
}
