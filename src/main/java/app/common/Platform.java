package app.common;

import android.os.Build;

/**
 * The device the player runs on, as named in its log and debug strings.
 */
public final class Platform {
    public static final String DESCRIPTION = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;
}
