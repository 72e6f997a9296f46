/*
 * Click handler for the keypad's backspace key (mode 0) and clear key (any other mode). It edits
 * the shared StringBuilder that holds the query and copies the result into the display field. It
 * uses the same text sizes as InputWatcher: 22 when the text is empty and 30 otherwise.
 */
package app.keypad;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ui.ViewUtils;

public final class DeleteOrClearListener implements View.OnClickListener {
   public final int mode;
   public final StringBuilder builder;
   public final SearchEditText display;
   public final Context context;

   public DeleteOrClearListener(StringBuilder builder, SearchEditText display, Context context, int mode) {
      this.mode = mode;
      this.builder = builder;
      this.display = display;
      this.context = context;
   }

   @Override
   public final void onClick(View view) {
      StringBuilder builder;
      switch(this.mode) {
      case 0:
         builder = this.builder;
         // Backspace does nothing when the builder is already empty. This keeps deleteCharAt from
         // getting index -1.
         if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            String text = builder.toString();
            TextView display = this.display;
            display.setText(text);
            // Removing the last character switches to the empty size. For example, "a" becomes ""
            // and the size goes from 30 to 22.
            float size = builder.length() == 0 ? 22.0F : 30.0F;
            ViewUtils.setScaledTextSize(this.context, display, size);
         }
         break;
      default:
         // Clear empties both the builder and the field, then sets the size for empty text without
         // checking what was there before.
         builder = this.builder;
         builder.setLength(0);
         TextView display = this.display;
         display.setText("");
         ViewUtils.setScaledTextSize(this.context, display, 22.0F);
      }

   }
}
