/*
 * Applies a newly fetched page of results on the UI thread after PageLoadTask posts it here. It
 * does nothing if the container has left the window or requestCounter has moved past the value
 * captured when loading started. Otherwise it appends the page, picks a focus index, shifts the
 * visible window to include it, and renders the results again.
 */
package app.keypad;

import app.model.SearchResult;
import app.api.ApiClient;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class PageApplyRunnable implements Runnable {
   public final SearchTab layout;
   public final LinearLayout container;
   public final AtomicInteger requestCounter;
   public final int startIndex;
   public final PageState state;
   public final SearchResult result;
   public final int requestId;
   public final int columns;
   public final Context context;
   public final ApiClient source;
   public final TextView display;
   public final GridLayout grid;
   public final boolean showKeypad;

   public PageApplyRunnable(SearchTab layout, LinearLayout container, AtomicInteger requestCounter, int startIndex, PageState state, SearchResult result, int requestId, int columns, Context context, ApiClient source, TextView display, GridLayout grid, boolean showKeypad) {
      this.layout = layout;
      this.container = container;
      this.requestCounter = requestCounter;
      this.startIndex = startIndex;
      this.state = state;
      this.result = result;
      this.requestId = requestId;
      this.columns = columns;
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
         // A mismatch means a newer request started after this one, so this older page is dropped.
         if (counter.get() == this.startIndex) {
            PageState state = this.state;
            // The page has arrived, so the load-more chip leaves its busy label.
            state.loading = false;
            // requestId goes to appendPage as the page's identifier, the same value PageLoadTask
            // passed to search.
            state.appendPage(this.result, this.requestId);
            int selected = state.selectedIndex;
            int focusIndex = selected;
            // With no stored selection, focus goes to the index equal to the column count. With 6
            // columns, that is index 6.
            if (selected < 0) {
               focusIndex = this.columns;
            }

            // The stored selection is used once and then reset.
            state.selectedIndex = -1;
            if (focusIndex >= 0) {
               state.updateWindowStart(focusIndex);
            }

            // The true flag and focusIndex ask renderResults to place focus. The fallback path
            // instead passes false and 0.
            this.layout.renderResults(this.context, this.source, container, state, this.display, this.grid, counter, true, focusIndex, this.showKeypad);
         }
      }
   }
}
