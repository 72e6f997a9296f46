/*
 * Key handler for keypad buttons and result cells, chosen by mode. Mode 0 clicks on a select key
 * and otherwise lets the FocusNavigator handle the key. The other mode also clicks on D-pad down.
 * For other direction keys it works out the cell's absolute position from its page_position tag,
 * falling back to navigator.lastIndex, then moves focus into the grid or out to the fallback
 * group. It updates lastIndex and the descendant-focus lock in step with each move.
 */
package app.keypad;

import com.peldevia.tvbox.R;

import android.view.KeyEvent;
import android.view.View;

import app.text.TextFactory;

public final class DpadKeyListener implements View.OnKeyListener {
   public final int mode;
   public final FocusNavigator navigator;

   public DpadKeyListener(FocusNavigator navigator, int mode) {
      this.mode = mode;
      this.navigator = navigator;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      switch(this.mode) {
      case 0:
         // Only ACTION_DOWN (0) is handled, so a press and its release are not acted on twice.
         if (event.getAction() == 0) {
            if (TextFactory.isSelectKey(keyCode)) {
               view.performClick();
               return true;
            }

            FocusNavigator navigator = this.navigator;
            // Any key the navigator does not consume falls through to the final return false.
            if (navigator != null && navigator.handleNavigation(keyCode)) {
               return true;
            }
         }
         break;
      default:
         if (event.getAction() != 0) {
            return false;
         }

         if (TextFactory.isSelectKey(keyCode)) {
            view.performClick();
            return true;
         }

         // KEYCODE_DPAD_DOWN (20) acts as a click in this mode rather than a move.
         if (keyCode == 20) {
            view.performClick();
            return true;
         }

         FocusNavigator navigator = this.navigator;
         if (navigator == null) {
            return false;
         }

         // A direction of 0 means the key is not a direction, and it is reported as unhandled.
         int direction = SearchTab.keyCodeToDirection(keyCode);
         boolean handled = false;
         if (direction != 0) {
            // The lock is applied before any focus change. The left-move branch unlocks it only
            // when focus has to leave the grid.
            navigator.lockDescendantFocus();
            int tagged = -1;
            if (view != null) {
               Object tag = view.getTag(R.id.page_position);
               if (tag instanceof Integer) {
                  tagged = (Integer)tag;
               }
            }

            int index = tagged;
            // An untagged view uses the last remembered position.
            if (tagged < 0) {
               index = navigator.lastIndex;
            }

            // Code 3 is the value focusSearch assigns to FOCUS_UP. This branch focuses the grid
            // child matching the absolute index, after subtracting firstIndex because the grid
            // holds only a window of results.
            if (direction == 3) {
               if (navigator.gridLayout != null && navigator.gridLayout.getChildCount() > 0) {
                  boolean focused;
                  if (navigator.gridLayout != null && index >= 0) {
                     int child = index - navigator.firstIndex;
                     if (child >= 0 && child < navigator.gridLayout.getChildCount()) {
                        focused = SearchTab.forceFocus(navigator.gridLayout.getChildAt(child));
                     } else {
                        focused = false;
                     }
                  } else {
                     focused = false;
                  }

                  if (focused) {
                     navigator.lastIndex = Math.max(0, index);
                     navigator.lockDescendantFocus();
                  } else {
                     // fall back to the first cell of the last row
                     int columns = Math.max(1, navigator.gridLayout.getColumnCount());
                     // Integer division rounds down to a row start. With 14 children and 6
                     // columns, (14 - 1) / 6 * 6 = 12, so child 12 is focused and lastIndex
                     // becomes firstIndex + 12.
                     int last = (navigator.gridLayout.getChildCount() - 1) / columns * columns;
                     SearchTab.forceFocus(navigator.gridLayout.getChildAt(last));
                     navigator.lastIndex = navigator.firstIndex + last;
                     navigator.lockDescendantFocus();
                  }
               }

               handled = true;
            } else if (direction == 1) {
               // Six columns is the default when there is no grid.
               int columns = 6;
               if (navigator.gridLayout != null) {
                  columns = Math.max(1, navigator.gridLayout.getColumnCount());
               }

               // An index in the first column leaves the grid for the fallback group's first
               // child. With 6 columns, index 12 gives 12 % 6 == 0 and jumps out, while index 13
               // stays. A negative index never jumps.
               if (index >= 0 && Math.max(0, index) % Math.max(1, columns) == 0 && navigator.fallbackGroup != null && navigator.fallbackGroup.getChildCount() > 0) {
                  navigator.unlockDescendantFocus();
                  SearchTab.forceFocus(navigator.fallbackGroup.getChildAt(0));
               }

               handled = true;
            } else if (direction == 4 || direction == 2) {
               // Codes 4 and 2 are consumed without moving, so focus cannot drift out of the grid
               // on those keys.
               handled = true;
            }
         }

         return handled;
      }

      return false;
   }
}
