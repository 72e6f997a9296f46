/*
 * Builds the startup screen as one centred column: an optional icon, a title, an optional version
 * line, a spinning indicator and a status line. Each call to show or showStatus throws away the
 * previous column and the update-prompt state, then builds the column again. The overlay, required
 * and dismissTask fields are read and set by the prompt's own tasks, which lay their views over
 * this column.
 */
package app.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.TextChip;

/**
 * The startup screen: the app's name with its icon or version, a spinner and a status line. The
 * update prompt and the startup error are laid over it by their tasks.
 */
public final class LoadingView extends FrameLayout {
    /** The update prompt shown over the splash, or null. */
    public FrameLayout overlay;
    /** A forced update: the prompt offers no way to put it off. */
    public boolean required;
    /** Runs when the update prompt is put off. */
    public Runnable dismissTask;

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(0xFF101418);
    }

    /**
     * Turns a density-independent size into whole pixels by rounding. For example, 48 at a density
     * of 2.0 gives 96.
     */
    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The chip is focusable, so it can be reached with D-pad focus.
     */
    public final TextChip createButton(String text) {
        TextChip button = new TextChip(getContext(), text);
        button.setFocusable(true);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public final void show(String title, Drawable icon, String status) {
        LinearLayout column = startColumn();
        if (icon != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(icon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(96.0f), dp(96.0f));
            iconParams.bottomMargin = dp(18.0f);
            column.addView(iconView, iconParams);
        }
        finishColumn(column, title, null, status);
    }

    public final void showStatus(String title, String version, String status) {
        finishColumn(startColumn(), title, version, status);
    }

    /**
     * Removes every child and resets the prompt fields, so a new screen replaces any prompt that
     * was shown. The column it returns is not attached until finishColumn adds it.
     */
    private LinearLayout startColumn() {
        removeAllViews();
        overlay = null;
        required = false;
        dismissTask = null;
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        return column;
    }

    private void finishColumn(LinearLayout column, String title, String version, String status) {
        column.addView(text(title, 34.0f, -1), new LinearLayout.LayoutParams(-2, -2));
        // show passes null here, so a screen has either an icon or a version line, never both.
        if (version != null && !version.isEmpty()) {
            column.addView(text(version, 20.0f, -4601894), new LinearLayout.LayoutParams(-2, -2));
        }
        app.player.LoadingView spinner = new app.player.LoadingView(getContext());
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(dp(48.0f), dp(48.0f));
        spinnerParams.topMargin = dp(28.0f);
        column.addView(spinner, spinnerParams);
        spinner.setSpinning(true);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
        statusParams.topMargin = dp(16.0f);
        column.addView(text(status, 22.0f, -4601894), statusParams);
        // -1 is MATCH_PARENT, so the column fills the frame and its gravity centres the content.
        addView(column, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
    }

    private TextView text(String value, float sizeDp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value == null ? "" : value);
        view.setTextColor(color);
        // The size is given in pixels after the dp conversion, so the user's font scale is not
        // applied.
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, dp(sizeDp));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
