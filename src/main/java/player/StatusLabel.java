package player;

import android.content.Context;
import android.widget.TextView;

/** Status line of the player panel: the status text followed by the download speed. */
public final class StatusLabel extends TextView {
    public String text = "";

    public StatusLabel(Context context) {
        super(context);
    }

    /** Redraws only when the shown line changes, unless force is set. */
    public final void update(String status, String speed, boolean force) {
        String s = status == null ? "" : status;
        String line = speed == null || speed.isEmpty() ? s : (s.isEmpty() ? speed : s + "  " + speed);
        if (force || !line.contentEquals(getText())) {
            setText(line);
        }
    }
}
