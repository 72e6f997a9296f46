package guide;

import android.content.Context;
import android.widget.TextView;

/** Hint shown over the player that tells which keys open the menus. */
public final class GuideView extends TextView {
    public GuideView(Context context) {
        super(context);
    }
}
