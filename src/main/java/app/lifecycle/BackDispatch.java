/*
 * Static helpers for Android back handling: one registers a back callback with the dispatcher at
 * its default priority, and the other builds package-info flags with no options set, for use in
 * package queries.
 */
package app.lifecycle;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedDispatcher;

/**
 * Small shared helpers for back navigation registration and package queries.
 */
public abstract class BackDispatch {

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackInvokedHandler callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
