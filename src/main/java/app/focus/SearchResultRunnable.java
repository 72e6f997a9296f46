/*
 * A Runnable with two jobs chosen by constructor, reusing the same fields with different types.
 * Mode 0 calls BrowsePage.focusAndScroll later, with requestId as the offset argument. Mode 1
 * replaces a search results container with a failure message and a retry chip, but only when it
 * belongs to the latest search request.
 */
package app.focus;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.focus2.GridFocusClickListener;
import app.image.TextChip;
import app.keypad.SearchTab;
import app.text.TextFactory;
import ui.ViewUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class SearchResultRunnable implements Runnable {
    public final int mode;
    public final Object counter;
    public final LinearLayout container;
    public final Object payload;
    public final GridLayout grid;
    public final Object query;
    public final int requestId;

    public SearchResultRunnable(final ScrollView scrollView, final LinearLayout container, final PageWindow state, final GridLayout grid, final View view, final int requestId) {
        this.mode = 0;
        this.counter = scrollView;
        this.container = container;
        this.payload = state;
        this.grid = grid;
        this.query = view;
        this.requestId = requestId;
    }

    public SearchResultRunnable(final SearchTab instance, final LinearLayout container, final AtomicInteger counter, final int requestId, final Context context, final String query, final GridLayout grid) {
        this.mode = 1;
        this.container = container;
        this.counter = counter;
        this.requestId = requestId;
        this.payload = context;
        this.query = query;
        this.grid = grid;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Here counter holds the scroll view, payload the page state and query the view to
                // focus.
                BrowsePage.focusAndScroll((ScrollView) this.counter, this.container, (PageWindow) this.payload, this.grid, (View) this.query, this.requestId);
                return;
            default: {
                final AtomicInteger generation = (AtomicInteger) this.counter;
                final Context context = (Context) this.payload;
                final String query = (String) this.query;
                final LinearLayout container = this.container;
                // A container that is off screen, or a generation that has moved on past
                // requestId, means a newer search owns it. For example generation 5 and requestId
                // 4 leaves the view unchanged.
                if (container.isAttachedToWindow() && generation.get() == this.requestId) {
                    // Focus is handled before removeAllViews so it is not lost together with the
                    // removed children.
                    SearchTab.refocusIfInside(container);
                    SearchTab.resetResultState(container);
                    container.removeAllViews();
                    // A blank query means the trending list was being shown, so the title matches
                    // that view instead of search results.
                    final String titleText = query.trim().isEmpty() ? "本周热门" : "搜索结果";
                    container.addView(SearchTab.createTitleView(context, titleText), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52.0f)));
                    container.addView(TextFactory.createText(context, "搜索失败", 18.0f, -4601894, 0), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 72.0f)));
                    final TextChip retryChip = TextFactory.createTextChip(context, "重新搜索", 20);
                    SearchTab.applyFocusBackground(retryChip);
                    // The tag lets other code find this chip as the first result; the click
                    // listener works on the stored grid.
                    retryChip.setTag("search_result_first");
                    retryChip.setOnClickListener(new GridFocusClickListener(this.grid, 3));
                    container.addView(retryChip, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 150.0f), ViewUtils.scaleToScreenWidth(context, 44.0f)));
                }
                return;
            }
        }
    }
}
