/*
 * LinearLayout that gives an optional FocusScrollView handler the first chance at every key event
 * and tries to focus its first focusable content when refreshed. needsFocus records whether that
 * focus attempt failed, so code that rebuilds the contents can retry. LoadTask sets needsFocus
 * before replacing the panel's contents.
 */
package app.focus;

import app.home2.Refreshable;
import ui.ViewUtils;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

// LinearLayout that offers key events to a handler before normal dispatch.

public final class KeyAwareLayout extends LinearLayout
        implements Refreshable
{
    public FocusScrollView keyHandler;
    public boolean needsFocus;

    public KeyAwareLayout(Context context)
    {
        super(context);
    }

    @Override
    public boolean isRefreshing()
    {
        // Success clears needsFocus and reports true; failure sets it so a later rebuild can try
        // again.
        if(ViewUtils.requestFirstFocus(this))
        {
            needsFocus = false;

            return true;
        }

        needsFocus = true;

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        FocusScrollView handler = keyHandler;

        // A null handler, or one that returns false, lets the event continue through normal
        // LinearLayout dispatch.
        if(
                handler != null &&
                handler.handleKey(event)
        )
            return true;

        return super.dispatchKeyEvent(event);
    }
}
