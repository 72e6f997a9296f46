package util;

import android.os.Build;

/** The device's build facts that load-error handling looks at. */
public final class Platform {
    public static final String DEVICE = Build.DEVICE;
}
