/*
 * An EditText that offers each direction key-down to SearchTab.handleInputKey first. It passes
 * along the first panel, scroll container and helper container stored in keyArgs. When that call
 * returns false, normal EditText handling runs.
 */
package app.keypad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.media.KeyEventArgs;

// 搜索框优先把方向键交给键盘导航处理
public final class SearchEditText extends EditText {
        public KeyEventArgs keyArgs;

        public SearchEditText(Context context) {
            super(context);
        }

        @Override
        public final boolean dispatchKeyEvent(KeyEvent event) {
            // Key-up events, non-direction keys and a missing keyArgs all go straight to the
            // default handling.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return super.dispatchKeyEvent(event);
            }
            int keyCode = event.getKeyCode();
            if (SearchTab.keyCodeToDirection(keyCode) == 0) {
                return super.dispatchKeyEvent(event);
            }
            KeyEventArgs args = keyArgs;
            if (args == null) {
                return super.dispatchKeyEvent(event);
            }
            // The keyArgs fields must hold these array types with at least one element each, or
            // the casts or the index 0 reads throw.
            SearchEditText input = (SearchEditText) args.inputRef;
            GridLayout[] panels = (GridLayout[]) args.panelRefs;
            LinearLayout[] scrollContainers = (LinearLayout[]) args.scrollRefs;
            LinearLayout[] helperContainers = (LinearLayout[]) args.helperRefs;
            if (SearchTab.handleInputKey(
                    input,
                    keyCode,
                    panels[0],
                    scrollContainers[0],
                    helperContainers[0]
            )) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
