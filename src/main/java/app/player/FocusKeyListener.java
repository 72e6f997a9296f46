/*
 * Key listener for seek controls, acting only on key-down. A held seek key skips time through the
 * host. Left moves focus to firstView or else fallbackView, and right moves it to secondView or
 * else thirdView. Any other key goes to the host's onPanelKey.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import app.image.TextChip;
import app.text.TextFactory;

public final class FocusKeyListener implements View.OnKeyListener {
    public final TextView firstView;
    public final TextChip fallbackView;
    public final PlayerModuleView host;
    public final boolean repeating;
    public final TextView secondView;
    public final TextView thirdView;
    public final int keyCode;

    public FocusKeyListener(
            PlayerModuleView host,
            int isMinus,
            boolean isRepeating,
            TextView seekBar,
            TextChip skipButton,
            TextView forwardButton,
            TextView speedButton) {
        this.host = host;
        // The keyCode field holds the isMinus argument and is passed to skipTime; when it is 0,
        // holding a key never skips.
        this.keyCode = isMinus;
        repeating = isRepeating;
        firstView = seekBar;
        fallbackView = skipButton;
        secondView = forwardButton;
        thirdView = speedButton;
    }

    @Override
    public final boolean onKey(View view, int code, KeyEvent event) {
        if (event.getAction() != 0) {
            return false;
        }
        // A held key keeps skipping while it repeats
        if (this.keyCode != 0 && TextFactory.isSeekKey(code) && event.getRepeatCount() > 0) {
            host.skipTime(this.keyCode, this.repeating);
            return true;
        }
        if (code == 21) {
            View left = firstView;
            // Left uses fallbackView only when firstView is null; at least one of them must be
            // non-null.
            if (left == null) {
                left = fallbackView;
            }
            left.requestFocus();
            return true;
        }
        if (code == 22) {
            View right = secondView;
            if (right == null) {
                right = thirdView;
            }
            // Unlike the left case, right is consumed even when both targets are null.
            if (right != null) {
                right.requestFocus();
            }
            return true;
        }
        return host.onPanelKey(code, event);
    }
}
