/*
 * Builds the startup outcome from the boot API client. It fails early when the configuration lists
 * no entries, and otherwise picks an optional cover entry from a second configuration load.
 * Runtime failures become failed results carrying the trimmed exception text. A failure anywhere
 * in the cause chain from the HTTP v2 request path is flagged separately, so the caller can retry.
 */
package app.lifecycle;

import app.api.ApiClient;

import app.catalog.ChannelEntry;
import app.catalog.SiteConfig;

import app.ui.RetryPolicy;

import com.peldevia.tvbox.MainActivity;

import java.util.List;

import startup.StartupResult;

public final class StartupChecker {
    public final MainActivity activity;

    public StartupChecker(MainActivity activity) {
        this.activity = activity;
    }

    public StartupResult loadStartupState() {
        ApiClient apiClient = activity.bootRequest;
        try {
            SiteConfig appConfig = apiClient.loadAppConfig();
            List<?> sortOptions = appConfig.sortOptions;
            int channelCount;
            // A missing list counts as zero entries, giving the "no home channels" result instead
            // of a null dereference.
            if (sortOptions == null) {
                channelCount = 0;
            } else {
                channelCount = sortOptions.size();
            }
            if (channelCount == 0) {
                return new StartupResult(false, false, "暂无首页频道", null);
            }
            SiteConfig siteConfig;
            // The second load tolerates a client that does not implement it; those errors leave
            // the cover unset without failing startup.
            try {
                siteConfig = apiClient.loadAppConfig();
            } catch (UnsupportedOperationException | AbstractMethodError e) {
                siteConfig = null;
            }
            ChannelEntry channelEntry = null;
            if (siteConfig != null) {
                ChannelEntry primaryCover = siteConfig.primaryCover;
                ChannelEntry secondaryCover = siteConfig.secondaryCover;
                // Only the secondary cover is ever returned. It wins when it is enabled or
                // selected, when the primary is selected, or when its priority beats the
                // primary's, for example 5 over 3. Equal priorities with nothing flagged give
                // null.
                if (secondaryCover != null) {
                    if (secondaryCover.enabled || secondaryCover.selected) {
                        channelEntry = secondaryCover;
                    } else if (primaryCover != null && primaryCover.selected) {
                        channelEntry = secondaryCover;
                    } else if (primaryCover != null && secondaryCover.priority > primaryCover.priority) {
                        channelEntry = secondaryCover;
                    }
                }
            }
            return new StartupResult(true, false, "", channelEntry);
        } catch (RuntimeException throwable) {
            String errorMessage;
            String message = throwable.getMessage();
            if (message == null || message.trim().isEmpty()) {
                errorMessage = "启动失败";
            } else {
                errorMessage = message.trim();
            }
            Throwable current = throwable;
            // Walks the whole cause chain, so a wrapped HTTP failure two levels down still sets
            // the request-failure flag.
            while (current != null) {
                String currentMessage = current.getMessage();
                if (currentMessage != null && currentMessage.trim().startsWith("HTTP /v2 request failed")) {
                    return new StartupResult(false, true, errorMessage, null);
                }
                current = current.getCause();
            }
            return new StartupResult(false, false, errorMessage, null);
        }
    }

    public StartupChecker(MainActivity activity, RetryPolicy retryPolicy) {
        this.activity = activity;
    }
}
