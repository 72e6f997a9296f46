package playlist;

import android.content.Context;
import android.widget.LinearLayout;

/** The player page's episode list. */
public final class PlaylistView extends LinearLayout {
    public PlaylistView(Context context) {
        super(context);
    }
}
