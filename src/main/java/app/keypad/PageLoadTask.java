/*
 * Fetches a further results page and hands the outcome to the UI thread through the container's
 * queue. On success it posts a PageApplyRunnable. If search or the posting step throws a
 * RuntimeException, it posts a PageFallbackRunnable instead. Both carry startIndex so they can
 * throw away results for a superseded request.
 */
package app.keypad;

import app.model.SearchResult;
import app.api.ApiClient;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class PageLoadTask implements Runnable {
   public final SearchTab layout;
   public final boolean showKeypad;
   public final ApiClient source;
   public final PageState state;
   public final int requestId;
   public final LinearLayout container;
   public final AtomicInteger requestCounter;
   /**
    * The requestCounter value from when this load started. The posted runnables compare it with
    * the live counter.
    */
   public final int startIndex;
   public final int columns;
   public final Context context;
   public final TextView display;
   public final GridLayout grid;

   public PageLoadTask(SearchTab layout, boolean showKeypad, ApiClient source, PageState state, int requestId, LinearLayout container, AtomicInteger requestCounter, int startIndex, int columns, Context context, TextView display, GridLayout grid) {
      this.layout = layout;
      this.showKeypad = showKeypad;
      this.source = source;
      this.state = state;
      this.requestId = requestId;
      this.container = container;
      this.requestCounter = requestCounter;
      this.startIndex = startIndex;
      this.columns = columns;
      this.context = context;
      this.display = display;
      this.grid = grid;
   }

   @Override
   public final void run() {
      // The fields are copied to locals once, so both the success and failure runnables are built
      // from the same values.
      SearchTab layout = this.layout;
      boolean showKeypad = this.showKeypad;
      ApiClient source = this.source;
      PageState state = this.state;
      int requestId = this.requestId;
      LinearLayout container = this.container;
      AtomicInteger requestCounter = this.requestCounter;
      int startIndex = this.startIndex;
      Context context = this.context;
      TextView display = this.display;
      GridLayout grid = this.grid;
      int columns = this.columns;

      SearchResult result;
      try {
         if (showKeypad) {
            // requestId is passed as the first search argument, the slot where PageLoadRunnable
            // passes 1. The state's stored query is sent, not the text currently in the field.
            result = source.search(requestId, state.query, true);
         } else {
            result = source.search(requestId, state.query, false);
         }
      } catch (RuntimeException e) {
         // Returning here means the success runnable is never built after a failed search.
         container.post(new PageFallbackRunnable(layout, container, requestCounter, startIndex, state, context, source, display, grid, showKeypad));
         return;
      }

      try {
         container.post(new PageApplyRunnable(layout, container, requestCounter, startIndex, state, result, requestId, columns, context, source, display, grid, showKeypad));
      } catch (RuntimeException e) {
         // A failure while building or posting the success runnable sends the fallback instead, so
         // exactly one runnable is posted at most.
         container.post(new PageFallbackRunnable(layout, container, requestCounter, startIndex, state, context, source, display, grid, showKeypad));
         return;
      }
   }
}
