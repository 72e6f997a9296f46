/*
 * Focus-change listener whose action is fixed once at construction and then switched on in every
 * callback. The two-argument constructor keeps neither argument and always produces the no-op mode
 * 0. In the last mode only TextView targets are changed.
 */
package app.focus;

import android.view.View;
import android.widget.TextView;

// Mode 0 ignores focus changes, mode 1 redraws the view, other modes
// mirror focus into a TextView's selected state.

public final class FocusListener implements View.OnFocusChangeListener
{
    public final int mode;

    public FocusListener(int type)
    {
        mode = type;
    }

    public FocusListener(
            FocusScrollView focusListener,
            int dummy)
    {
        mode = 0;
    }

    private void onFocusHandled(
            View view,
            boolean focused)
    {
    }

    @Override
    public final void onFocusChange(
            View target,
            boolean focused)
    {
        switch(mode)
        {
            case 0:

                break;

            case 1:

                target.invalidate();

                break;

            default:
                // Views that are not TextViews are left untouched in this mode.
                if(target instanceof TextView)
                    ((TextView)target).setSelected(focused);
        }
    }
}
