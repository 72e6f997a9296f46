/*
 * Focus listener with two uses, chosen by mode. For an EditText it opens the soft keyboard when
 * the field gains focus. For a DataHolder it redraws the view and, on gaining focus, asks the
 * holder to update visibility. The EditText constructor takes mode 0 or 1, and the DataHolder
 * constructor always sets mode 2.
 */
package app.player;

import android.view.View;
import android.widget.EditText;

import app.danmaku.DataHolder;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public FocusChangeHandler(PlayerModuleView host, EditText input, int mode) {
        this.mode = mode;
        this.target = input;
    }

    public FocusChangeHandler(DataHolder holder) {
        this.mode = 2;
        this.target = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Modes 0 and 1 both cast target to EditText; any other mode treats target as a
        // DataHolder.
        switch (mode) {
            case 0:
                EditText danmaku = (EditText) target;
                if (hasFocus) PlayerModuleView.showKeyboard(danmaku);
                break;
            case 1:
                EditText episode = (EditText) target;
                if (hasFocus) PlayerModuleView.showKeyboard(episode);
                break;
            default:
                DataHolder holder = (DataHolder) target;
                // Invalidates on both gaining and losing focus so the view is redrawn either way;
                // updateVisibility(3) runs only on gain.
                v.invalidate();
                if (hasFocus) holder.updateVisibility(3);
                break;
        }
    }
}
