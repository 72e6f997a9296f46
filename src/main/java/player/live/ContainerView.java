package player.live;

import android.content.Context;
import android.widget.FrameLayout;

/** Hosts the live page: the loading status, then the live view or the failure message. */
public final class ContainerView extends FrameLayout {
    public ContainerView(Context context) {
        super(context);
    }
}
