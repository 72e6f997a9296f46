/*
 * Watches the search field and copies its text into the shared StringBuilder that the keypad
 * buttons also edit. It sets the first element of changed, applies the empty or non-empty text
 * size, and runs the optional listener in the listeners array.
 */
package app.keypad;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import ui.ViewUtils;

public final class InputWatcher implements TextWatcher {
   public final StringBuilder builder;
   public final boolean[] changed;
   public final Context context;
   public final SearchEditText display;
   public final Runnable[] listeners;

   public InputWatcher(StringBuilder builder, boolean[] changed, Context context, SearchEditText display, Runnable[] listeners) {
      this.builder = builder;
      this.changed = changed;
      this.context = context;
      this.display = display;
      this.listeners = listeners;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      StringBuilder builder = this.builder;
      // The builder is cleared and refilled on every change, so it always matches the whole field
      // rather than a delta.
      builder.setLength(0);
      String value;
      if (text == null) {
         // Null text is treated as empty, which selects size 22.
         value = "";
      } else {
         value = text.toString();
      }

      builder.append(value);
      // The flag is set on every change, including ones caused by setText from
      // DeleteOrClearListener.
      this.changed[0] = true;
      float size;
      if (builder.length() == 0) {
         size = 22.0F;
      } else {
         size = 30.0F;
      }

      ViewUtils.setScaledTextSize(this.context, this.display, size);
      // The listener is read from the array at each change and skipped when null, so it can be
      // installed or removed later.
      Runnable listener = this.listeners[0];
      if (listener != null) {
         listener.run();
      }

   }
}
