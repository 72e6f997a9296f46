/*
 * Builds one view for a given context and target LinearLayout panel.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public interface ViewFactory {
	View createView(Context context, LinearLayout panel);
}
