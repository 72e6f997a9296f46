/*
 * Serves two unrelated roles chosen by constructor, reusing the same fields with different types.
 * Built with the first constructor it is a load result callback: onResult applies a page to the
 * PageWindow, may advance the window, redraws the results and restores focus. Built with the
 * second it is a remote key handler that passes everything on to BrowsePage.handleKey. Each method
 * casts the fields to its own role's types, so only the matching method may be called.
 */
package app.focus;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api.ApiClient;
import app.home2.ScreenTask;
import app.image.LoadErrorListener;
import app.image.RemoteKeyHandler;
import app.image.TextChip;
import app.model.CategoryResult;

public final class SearchResultCallback implements RemoteKeyHandler, LoadErrorListener {
    public final Object owner;
    public final Object state;
    public final int threshold;
    public final int minHeight;
    public final Object context;
    public final Object listener;
    public final Object scrollView;
    public final LinearLayout contentLayout;
    public final LinearLayout resultLayout;

    public SearchResultCallback(final BrowsePage owner, final PageWindow state, final int threshold, final int minHeight, final Context context, final ApiClient listener, final ScrollView scrollView, final LinearLayout contentLayout, final LinearLayout resultLayout) {
        this.owner = owner;
        this.state = state;
        this.threshold = threshold;
        this.minHeight = minHeight;
        this.context = context;
        this.listener = listener;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.resultLayout = resultLayout;
    }

    @Override
    public void onResult(final Object obj) {
        final BrowsePage owner = (BrowsePage) this.owner;
        final PageWindow state = (PageWindow) this.state;
        final Context context = (Context) this.context;
        final ApiClient listener = (ApiClient) this.listener;
        final ScrollView scrollView = (ScrollView) this.scrollView;
        final CategoryResult categoryResult = (CategoryResult) obj;
        // Loading is cleared before applying the page so later redraws see a finished load.
        state.loading = false;
        state.applyPage(categoryResult);
        // 保存插入数据前的索引，用于后续恢复焦点
        int prevTarget = this.threshold;
        // The window advances only when a next window exists and either minHeight or threshold is
        // at least 48. For example threshold 60 gives prevTarget 60 - 8 = 52; threshold 10 with
        // minHeight 50 gives 0.
        if (state.hasNextWindow() && (Math.max(0, this.minHeight) >= 48 && state.hasNextWindow() || prevTarget >= 48)) {
            state.advance();
            final int removed = Math.max(1, 8);
            // 窗口前移后同步修正焦点索引
            prevTarget = Math.max(0, Math.max(0, prevTarget) - removed);
        }
        owner.renderResults(context, listener, scrollView, contentLayout, state, resultLayout);
        // Focus is restored only after renderResults has rebuilt the grid that findGrid looks up.
        BrowsePage.selectIndex(scrollView, contentLayout, state, BrowsePage.findGrid(contentLayout), prevTarget);
    }

    @Override
    public boolean handleKey(final TextChip textChip, final int keyCode, final KeyEvent keyEvent) {
        // In this role state holds the scroller, context the key layout, owner the row, listener
        // the anchor view and scrollView the task.
        final FocusScrollView scroller = (FocusScrollView) this.state;
        final KeyAwareLayout keyLayout = (KeyAwareLayout) this.context;
        final LinearLayout rowLayout = (LinearLayout) this.owner;
        final View anchor = (View) this.listener;
        final ScreenTask task = (ScreenTask) this.scrollView;
        return BrowsePage.handleKey(this.contentLayout, this.resultLayout, scroller, keyLayout, rowLayout, this.threshold, this.minHeight, anchor, task, textChip, keyCode, keyEvent);
    }

    public SearchResultCallback(final LinearLayout contentLayout, final LinearLayout resultLayout, final FocusScrollView scroller, final KeyAwareLayout keyLayout, final LinearLayout rowLayout, final int threshold, final int minHeight, final View anchor, final ScreenTask task) {
        this.contentLayout = contentLayout;
        this.resultLayout = resultLayout;
        this.state = scroller;
        this.context = keyLayout;
        this.owner = rowLayout;
        this.threshold = threshold;
        this.minHeight = minHeight;
        this.listener = anchor;
        this.scrollView = task;
    }
}
