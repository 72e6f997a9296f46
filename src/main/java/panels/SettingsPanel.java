package panels;

import android.content.Context;
import android.widget.FrameLayout;

/** Host of the player's settings panel content. */
public final class SettingsPanel extends FrameLayout {
    public SettingsPanel(Context context) {
        super(context);
    }
}
