/*
 * Static helpers convert milliseconds to "mm:ss" or "hh:mm:ss" text and back. The instance is a
 * mutable holder: setTimes fills first, second and text with formatted strings. readUnsigned reads
 * big-endian unsigned values through the byte buffer held in data.
 */
package app.player;

import audio.frame.FrameInput;
import java.io.Serializable;
import java.util.Locale;

public final class TimeFormatter {
    public int width;
    public int height;
    public long timestamp;
    public Serializable data;
    public Object first;
    public Object second;
    public Serializable text;

    public TimeFormatter() {
    }

    public static String formatTime(long millis) {
        // Zero and negative values both give "00:00"; leftover milliseconds are dropped, so 59999
        // gives "00:59" and 3725000 gives "01:02:05".
        if (millis <= 0L) return "00:00";
        long seconds = millis / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static long parseTime(String time) {
        if (time == null || time.trim().isEmpty()) return 0L;
        // Two parts are read as minutes and seconds, three as hours, minutes and seconds:
        // "1:02:05" gives 3725000. Any other count of parts, or a part that is not a number, gives
        // 0.
        String[] parts = time.trim().split(":");
        try {
            if (parts.length == 3) {
                return (Long.parseLong(parts[0]) * 3600L + Long.parseLong(parts[1]) * 60L + Long.parseLong(parts[2])) * 1000L;
            }
            if (parts.length == 2) {
                return (Long.parseLong(parts[0]) * 60L + Long.parseLong(parts[1])) * 1000L;
            }
        } catch (NumberFormatException e) {
        }

        return 0L;
    }

    public void setTimes(long firstTime, long secondTime, String label) {
        this.first = formatTime(firstTime);
        // A zero or negative secondTime leaves second as it was before the call.
        if (secondTime > 0L) {
            this.second = formatTime(secondTime);
        }

        this.text = label == null ? "" : label;
    }

    // Reads byteCount bytes as a big-endian unsigned value
    public long readUnsigned(FrameInput reader, int byteCount) {
        // data must hold a byte[] of at least byteCount bytes. Example: bytes 01 02 give 258.
        // Above 8 bytes, the earliest bytes are shifted out of the long.
        byte[] buffer = (byte[])this.data;
        reader.readFully(buffer, 0, byteCount);
        long result = 0L;

        for(int i = 0; i < byteCount; ++i) {
            result = result << 8 | (long)(buffer[i] & 255);
        }

        return result;
    }
}
