package player;

import android.content.Context;
import android.widget.LinearLayout;

/** Vertical list of the player panel's rows. */
public final class PanelListView extends LinearLayout {
    public PanelListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
