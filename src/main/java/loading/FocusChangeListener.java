package loading;

import java.io.IOException;

/** Callbacks of a loader about one Loadable's start, error, cancel and completion. */
public interface FocusChangeListener {
    void onLoadStarted(Loadable loadable, long loadDurationMs, long bytesLoaded, int totalMediaItems);

    LoadErrorResult onLoadError(Loadable loadable, long loadDurationMs, long bytesLoaded, IOException error, int retryCount);

    void onLoadCanceled(Loadable loadable, long loadDurationMs, long bytesLoaded, boolean cancelled);

    void onLoadCompleted(Loadable loadable, long loadDurationMs, long bytesLoaded);
}
