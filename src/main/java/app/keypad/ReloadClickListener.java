/*
 * Click handler for the load-more chip. It reads the chip's page_position tag, using -1 when the
 * tag is missing or not an Integer, and passes that position, with the stored context, source,
 * views, state and counter, to SearchTab.loadMoreResults.
 */
package app.keypad;

import com.peldevia.tvbox.R;

import app.api.ApiClient;
import app.image.TextChip;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReloadClickListener implements View.OnClickListener {
   public final SearchTab layout;
   public final Context context;
   public final ApiClient source;
   public final LinearLayout container;
   public final PageState state;
   public final TextView display;
   public final GridLayout grid;
   public final AtomicInteger requestCounter;
   public final boolean showKeypad;
   public final TextChip tagged;

   public ReloadClickListener(SearchTab layout, Context context, ApiClient source, LinearLayout container, PageState state, TextView display, GridLayout grid, AtomicInteger requestCounter, boolean showKeypad, TextChip tagged) {
      this.layout = layout;
      this.context = context;
      this.source = source;
      this.container = container;
      this.state = state;
      this.display = display;
      this.grid = grid;
      this.requestCounter = requestCounter;
      this.showKeypad = showKeypad;
      this.tagged = tagged;
   }

   @Override
   public final void onClick(View view) {
      // The tag is read at click time, so a position set after this listener was built is still
      // used.
      Object tag = this.tagged.getTag(R.id.page_position);
      int position = -1;
      if (tag instanceof Integer) {
         Integer value = (Integer)tag;
         position = value;
      }

      // showKeypad was fixed when the listener was built and is not taken from the current view
      // state.
      this.layout.loadMoreResults(this.context, this.source, this.container, this.state, this.display, this.grid, this.requestCounter, this.showKeypad, position);
   }
}
