/*
 * Runnable that moves focus when run: mode 0 calls ViewUtils.requestFirstFocus on the view, and
 * any other mode calls SearchTab.forceFocus on it. The result of requestFirstFocus is ignored, so
 * a failed attempt is not retried here.
 */
package app.focus;

import android.view.View;

import app.keypad.SearchTab;
import ui.ViewUtils;

// Moves focus onto a view once it is posted.

public final class ViewTask implements Runnable
{
    public final int mode;
    public final View view;

    public ViewTask(View inputView, int inputMode)
    {
        mode = inputMode;

        view = inputView;
    }

    @Override
    public void run()
    {
        if(mode != 0)
        {
            SearchTab.forceFocus(view);

            return;
        }

        ViewUtils.requestFirstFocus(view);
    }
}
