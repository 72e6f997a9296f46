package overlay;

import android.content.Context;
import android.widget.LinearLayout;

/** Row of playback speed chips on the player overlay. */
public final class SpeedSelector extends LinearLayout {
    public SpeedSelector(Context context) {
        super(context);
    }
}
