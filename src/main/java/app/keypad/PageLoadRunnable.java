/*
 * Runnable with two modes that together load the first results page for a query. Mode 0 calls
 * ApiClient.search for page 1 and posts a mode 1 instance to the container's queue. If either step
 * throws, it posts a SearchResultRunnable instead. Mode 1 checks that the container is attached
 * and the request is current, appends the page as page 1, and renders it.
 */
package app.keypad;

import app.model.SearchResult;
import app.api.ApiClient;
import app.focus.SearchResultRunnable;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

public final class PageLoadRunnable implements Runnable {
   public final int mode;
   public final SearchTab layout;
   public final LinearLayout container;
   public final AtomicInteger requestCounter;
   public final int requestId;
   public final PageState state;
   /**
    * Holds the query String in mode 0 and the SearchResult in mode 1. Each constructor fixes mode
    * to match.
    */
   public final Object payload;
   public final Context context;
   public final ApiClient source;
   public final SearchEditText display;
   public final GridLayout grid;
   public final boolean showKeypad;

   public PageLoadRunnable(SearchTab layout, LinearLayout container, AtomicInteger requestCounter, int requestId, PageState state, SearchResult result, Context context, ApiClient source, SearchEditText display, GridLayout grid, boolean showKeypad) {
      this.mode = 1;
      this.layout = layout;
      this.container = container;
      this.requestCounter = requestCounter;
      this.requestId = requestId;
      this.state = state;
      this.payload = result;
      this.context = context;
      this.source = source;
      this.display = display;
      this.grid = grid;
      this.showKeypad = showKeypad;
   }

   public PageLoadRunnable(SearchTab layout, boolean showKeypad, ApiClient source, String query, LinearLayout container, AtomicInteger requestCounter, int requestId, PageState state, Context context, SearchEditText display, GridLayout grid) {
      this.mode = 0;
      this.layout = layout;
      this.showKeypad = showKeypad;
      this.source = source;
      this.payload = query;
      this.container = container;
      this.requestCounter = requestCounter;
      this.requestId = requestId;
      this.state = state;
      this.context = context;
      this.display = display;
      this.grid = grid;
   }

   // mode 0 loads the first page for the query in payload; mode 1 shows the loaded page held in payload
   @Override
   public final void run() {
      LinearLayout container;
      AtomicInteger requestCounter;
      switch(this.mode) {
      case 0:
         String query = (String)this.payload;
         PageState state = this.state;
         SearchEditText display = this.display;
         SearchTab layout = this.layout;
         boolean showKeypad = this.showKeypad;
         ApiClient source = this.source;
         container = this.container;
         requestCounter = this.requestCounter;
         int requestId = this.requestId;
         Context context = this.context;
         GridLayout grid = this.grid;

         SearchResult result;
         try {
            // The final search argument carries showKeypad, and the call is otherwise the same in
            // both branches.
            if (showKeypad) {
               result = source.search(1, query, true);
            } else {
               result = source.search(1, query, false);
            }
         } catch (RuntimeException e) {
            container.post(new SearchResultRunnable(layout, container, requestCounter, requestId, context, query, grid));
            // The break skips posting a result, so one of the two runnables is posted at most
            // once.
            break;
         }

         try {
            container.post(new PageLoadRunnable(layout, container, requestCounter, requestId, state, result, context, source, display, grid, showKeypad));
            break;
         } catch (RuntimeException e) {
            container.post(new SearchResultRunnable(layout, container, requestCounter, requestId, context, query, grid));
         }
         break;
      default:
         SearchResult page = (SearchResult)this.payload;
         container = this.container;
         if (container.isAttachedToWindow()) {
            requestCounter = this.requestCounter;
            // requestId here is the counter value taken when the search began. A newer search
            // changes the counter and causes this page to be dropped.
            if (requestCounter.get() == this.requestId) {
               PageState pageState = this.state;
               // The page is stored as page 1, matching the page number requested in mode 0.
               pageState.appendPage(page, 1);
               this.layout.renderResults(this.context, this.source, container, pageState, this.display, this.grid, requestCounter, false, 0, this.showKeypad);
            }
         }
      }

   }
}
