/*
 * Runs on the UI thread when fetching another results page fails. It checks that the container is
 * still attached and that requestCounter still matches, ends the loading state, and renders the
 * existing results again without appending anything.
 */
package app.keypad;

import app.api.ApiClient;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class PageFallbackRunnable implements Runnable {
   public final SearchTab layout;
   public final LinearLayout container;
   public final AtomicInteger requestCounter;
   public final int startIndex;
   public final PageState state;
   public final Context context;
   public final ApiClient source;
   public final TextView display;
   public final GridLayout grid;
   public final boolean showKeypad;

   public PageFallbackRunnable(SearchTab layout, LinearLayout container, AtomicInteger requestCounter, int startIndex, PageState state, Context context, ApiClient source, TextView display, GridLayout grid, boolean showKeypad) {
      this.layout = layout;
      this.container = container;
      this.requestCounter = requestCounter;
      this.startIndex = startIndex;
      this.state = state;
      this.context = context;
      this.source = source;
      this.display = display;
      this.grid = grid;
      this.showKeypad = showKeypad;
   }

   @Override
   public final void run() {
      LinearLayout container = this.container;
      if (container.isAttachedToWindow()) {
         AtomicInteger counter = this.requestCounter;
         if (counter.get() == this.startIndex) {
            PageState state = this.state;
            // Clearing loading lets the load-more chip be used again after a failure.
            state.loading = false;
            int selected = state.selectedIndex;
            int focusIndex = selected;
            // The value is already negative here. Setting it to -1 only normalizes it, so
            // updateWindowStart runs only for a stored selection.
            if (selected < 0) {
               focusIndex = -1;
            }

            // The selection is cleared even though no page arrived, so a retry starts without one.
            state.selectedIndex = -1;
            if (focusIndex >= 0) {
               state.updateWindowStart(focusIndex);
            }

            // No new page was added, so renderResults gets false and index 0 instead of a focus
            // target.
            this.layout.renderResults(this.context, this.source, container, state, this.display, this.grid, counter, false, 0, this.showKeypad);
         }
      }
   }
}
