package startup;

import app.catalog.ChannelEntry;

/**
 * What StartupChecker found: success, whether the failure was a request failure worth one retry,
 * the message to show, and the update entry to offer (null when none).
 */
public final class StartupResult {
    public final boolean success;
    public final boolean requestFailed;
    public final String message;
    public final ChannelEntry entry;

    public StartupResult(boolean success, boolean requestFailed, String message, ChannelEntry entry) {
        this.success = success;
        this.requestFailed = requestFailed;
        this.message = message;
        this.entry = entry;
    }
}
