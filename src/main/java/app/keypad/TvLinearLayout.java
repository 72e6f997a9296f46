/*
 * A LinearLayout that sees key events before its children. A Back key-down first tries
 * searchTab.clearSearch, and a direction key-down goes to focusNavigator while focus is inside its
 * grid.
 */
package app.keypad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.home2.Activatable;

// 在子 View 之前拦截返回键与方向键
public final class TvLinearLayout extends LinearLayout implements Activatable {
        public final SearchTab searchTab;
        public FocusNavigator focusNavigator;

        public TvLinearLayout(SearchTab parentRef, Context context) {
            super(context);
            searchTab = parentRef;
        }

        @Override
        public final boolean dispatchKeyEvent(KeyEvent event) {
            // clearSearch runs only for a Back key-down, because of short-circuiting. When it
            // returns true the event is consumed; otherwise the event continues below.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                    || event.getKeyCode() != KeyEvent.KEYCODE_BACK
                    || !searchTab.clearSearch()) {
                if (event == null
                        || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return super.dispatchKeyEvent(event);
                }
                FocusNavigator navigator = focusNavigator;
                if (navigator == null) {
                    return super.dispatchKeyEvent(event);
                }
                int keyCode = event.getKeyCode();
                int direction = SearchTab.keyCodeToDirection(keyCode);
                if (direction == 0) {
                    return super.dispatchKeyEvent(event);
                }
                // Keys the navigator declines reach the children through the normal dispatch.
                if (navigator.isFocusInside() && navigator.handleNavigation(keyCode)) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
            return true;
        }

        /**
         * Reports active by calling clearSearch, so each check also invokes it.
         */
        @Override
        public final boolean isActive() {
            return searchTab.clearSearch();
        }
    }
