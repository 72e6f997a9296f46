/*
 * Key handler for the search text field. Back clears the search. A select key puts the cursor in
 * the field with the soft keyboard enabled. Every other key-down event goes to
 * SearchTab.handleInputKey, along with the grid and side columns held in one-element arrays.
 */
package app.keypad;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.text.TextFactory;
import media.CacheCleanupTask;

public final class EditorKeyListener implements View.OnKeyListener {
   public final SearchTab layout;
   public final SearchEditText input;
   public final GridLayout[] rows;
   public final LinearLayout[] leftColumns;
   public final LinearLayout[] rightColumns;

   public EditorKeyListener(SearchTab layout, SearchEditText input, GridLayout[] rows, LinearLayout[] leftColumns, LinearLayout[] rightColumns) {
      this.layout = layout;
      this.input = input;
      this.rows = rows;
      this.leftColumns = leftColumns;
      this.rightColumns = rightColumns;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      // KEYCODE_BACK (4) on key down returns whatever clearSearch reports, so an unconsumed back
      // press can still reach the system.
      if (event.getAction() == 0 && keyCode == 4) {
         return this.layout.clearSearch();
      } else if (event.getAction() == 0 && TextFactory.isSelectKey(keyCode)) {
         SearchEditText input = this.input;
         input.requestFocus();
         // The soft keyboard is enabled before requestFocusFromTouch, so the touch-mode focus
         // request can bring it up.
         input.setShowSoftInputOnFocus(true);
         input.requestFocusFromTouch();
         input.post(new CacheCleanupTask(6, input));
         return true;
      } else {
         // Key-up events are never consumed. The first element of each array is read at key time,
         // so the grid and columns in them can be swapped after this listener is built.
         return event.getAction() != 0 ? false : SearchTab.handleInputKey(view, keyCode, this.rows[0], this.leftColumns[0], this.rightColumns[0]);
      }
   }
}
