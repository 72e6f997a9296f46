package player.live;

import android.content.Context;
import android.widget.FrameLayout;

import app.home2.ResultListener;
import app.playback.BackgroundTask;

/**
 * Hosts the live page: the loading status, then the live view or the failure message. It keeps
 * the exit task the home layout hands the page until the live view is built (ContentLoader).
 */
public final class ContainerView extends FrameLayout implements ResultListener {
    public BackgroundTask listener;

    public ContainerView(Context context) {
        super(context);
    }

    @Override
    public final void onResult(BackgroundTask value) {
        listener = value;
    }
}
