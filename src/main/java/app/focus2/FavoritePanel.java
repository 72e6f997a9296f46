/*
 * Full-screen panel that stacks a header row, made of a title and a right-aligned action area,
 * above a vertically scrolling content column. TabPageFactory fills contentLayout with status or
 * grid views and historyLayout with action chips. It also keeps a BackgroundTask passed in through
 * onResult and runs it each time isActive is queried.
 */
package app.focus2;

import app.home2.Activatable;
import app.home2.ResultListener;

import app.playback.BackgroundTask;

import ui.ViewUtils;

import app.text.TextFactory;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class FavoritePanel extends FrameLayout implements Activatable, ResultListener {
    public final LinearLayout contentLayout;
    /**
     * Set by onResult and run by isActive; stays null until onResult is called.
     */
    public BackgroundTask callback;
    /**
     * Right-aligned header container that receives the action chips; buildFavoriteContent and
     * runFavoriteTask empty it before reuse.
     */
    public final LinearLayout historyLayout;

    public FavoritePanel(Context context) {
        super(context);
        this.setBackgroundColor(0xff07111f);
        // Padding is scaled from screen width; the 62-unit sides match the two insets
        // buildFavoriteContent subtracts when sizing the grid.
        this.setPadding(ViewUtils.scaleToScreenWidth(context, 62.0f), ViewUtils.scaleToScreenWidth(context, 38.0f), ViewUtils.scaleToScreenWidth(context, 62.0f), ViewUtils.scaleToScreenWidth(context, 42.0f));
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(1);
        this.addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(0);
        headerRow.setGravity(16);
        TextView titleView = TextFactory.createTextView(context, "\u6536\u85cf", 42.0f, 0xffffffff, 1);
        titleView.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 42.0f));
        titleView.setGravity(16);
        headerRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 64.0f), 1.0f));
        this.historyLayout = new LinearLayout(context);
        this.historyLayout.setOrientation(0);
        // Gravity 21 is right plus center-vertical (5 | 16), which pushes the chips to the end of
        // the header row.
        this.historyLayout.setGravity(21);
        this.historyLayout.setClipToPadding(false);
        this.historyLayout.setClipChildren(false);
        headerRow.addView(this.historyLayout, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 64.0f)));
        rootLayout.addView(headerRow, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64.0f)));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setFocusable(false);
        // 262144 is FOCUS_AFTER_DESCENDANTS, so focus lands on content children rather than on the
        // non-focusable scroll view.
        scrollView.setDescendantFocusability(262144);
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(1);
        scrollView.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -2));
        // Zero height with weight 1 lets the scroll view take all height left below the header.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        scrollParams.topMargin = ViewUtils.scaleToScreenWidth(context, 28.0f);
        rootLayout.addView(scrollView, scrollParams);
    }

    @Override
    public final boolean isActive() {
        BackgroundTask task = this.callback;
        if (task != null) {
            task.run();
        }
        return true;
    }

    @Override
    public final void onResult(BackgroundTask callback) {
        this.callback = callback;
    }
}
