/*
 * Builds a history screen with a title row, a slot on the right for action views, a scrolling
 * content column, and a centred confirmation card that starts GONE. The card's cancel and confirm
 * chips go through ButtonClickListener, and confirm runs pendingAction, which other code must set
 * before showing the card. dismissPanel hides the card, drops the pending action and returns focus
 * to lastFocused. isActive closes the card when it is showing and otherwise runs the callback
 * stored by onResult. isRefreshing picks the view that should take focus.
 */
package app.history.ui;

import com.peldevia.tvbox.R;

import app.playback.BackgroundTask;

import app.image.TextChip;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.home2.Activatable;
import app.home2.ResultListener;
import app.home2.Refreshable;

import app.text.TextFactory;

import ui.ViewUtils;

public final class ClearHistoryDialog extends FrameLayout implements Activatable, ResultListener, Refreshable {
    /**
     * Set only through onResult. If it is still null, isActive does nothing when the card is
     * hidden.
     */
    public BackgroundTask callback;
    /**
     * Run by the confirm chip. It is cleared on every dismissal, so one confirmation runs it at
     * most once.
     */
    public HistoryAction pendingAction;
    /**
     * View to refocus after the card closes. It is consumed once and then nulled.
     */
    public View lastFocused;
    /**
     * Right-aligned holder in the title row. It is searched for the initial focus tag only when
     * contentContainer has none.
     */
    public final LinearLayout titleActions;
    /**
     * Column inside the ScrollView that holds the history content. It is searched first for the
     * view tagged first_content_focus.
     */
    public final LinearLayout contentContainer;
    /**
     * Its visibility alone decides whether the dialog is in confirmation mode, both for
     * isRefreshing and for isActive.
     */
    public final LinearLayout confirmPanel;
    /**
     * Kept as a field because it is the focus target whenever the card is open.
     */
    public final TextChip cancelButton;

    public ClearHistoryDialog(Context context) {
        super(context);
        setBackgroundColor(-16314081);
        // Every size here is scaled against screen width, so the proportions hold on screens of
        // different sizes.
        setPadding(ViewUtils.scaleToScreenWidth(context, 62.0f), ViewUtils.scaleToScreenWidth(context, 38.0f), ViewUtils.scaleToScreenWidth(context, 62.0f), ViewUtils.scaleToScreenWidth(context, 42.0f));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        TextView textViewV = TextFactory.createLabel(context, "历史", 42.0f, -1, 1);
        textViewV.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 42.0f));
        textViewV.setGravity(16);
        // Zero width with weight 1 lets the title fill whatever the title actions leave over.
        linearLayout2.addView(textViewV, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 64.0f), 1.0f));
        LinearLayout linearLayout3 = new LinearLayout(context);
        this.titleActions = linearLayout3;
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(21);
        linearLayout3.setClipToPadding(false);
        // Turning clipping off lets the action views draw outside this row's bounds.
        linearLayout3.setClipChildren(false);
        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(context, 64.0f)));
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64.0f)));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setFocusable(false);
        // With the scroller itself unfocusable and FOCUS_AFTER_DESCENDANTS set, directional focus
        // lands on the content items rather than on the ScrollView.
        scrollView.setDescendantFocusability(262144);
        LinearLayout linearLayout4 = new LinearLayout(context);
        this.contentContainer = linearLayout4;
        linearLayout4.setOrientation(1);
        scrollView.addView(linearLayout4, new FrameLayout.LayoutParams(-1, -2));
        // Zero height with weight 1 gives the scroll area all the height left below the title row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        layoutParams.topMargin = ViewUtils.scaleToScreenWidth(context, 28.0f);
        linearLayout.addView(scrollView, layoutParams);
        // Confirmation panel, hidden until a clear is requested
        LinearLayout linearLayout5 = new LinearLayout(context);
        this.confirmPanel = linearLayout5;
        linearLayout5.setOrientation(1);
        linearLayout5.setGravity(17);
        linearLayout5.setClipChildren(false);
        linearLayout5.setClipToPadding(false);
        linearLayout5.setPadding(ViewUtils.dpToPx(context, 18.0f), ViewUtils.dpToPx(context, 18.0f), ViewUtils.dpToPx(context, 18.0f), ViewUtils.dpToPx(context, 18.0f));
        linearLayout5.setBackgroundResource(R.drawable.card_background);
        LinearLayout linearLayout6 = new LinearLayout(context);
        linearLayout6.setOrientation(0);
        linearLayout6.setGravity(16);
        TextView textViewV2 = TextFactory.createLabel(context, "清空历史", 24.0f, -1, 1);
        textViewV2.setGravity(19);
        textViewV2.setSingleLine(true);
        linearLayout6.addView(textViewV2, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 42.0f), 1.0f));
        linearLayout5.addView(linearLayout6, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 42.0f)));
        TextView textViewV3 = TextFactory.createLabel(context, "清空后将同步删除账号历史记录，是否继续？", 18.0f, -4601894, 0);
        textViewV3.setGravity(17);
        textViewV3.setSingleLine(false);
        // The warning text may wrap to a second line but is capped at two.
        textViewV3.setMaxLines(2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64.0f));
        layoutParams2.topMargin = ViewUtils.scaleToScreenWidth(context, 10.0f);
        linearLayout5.addView(textViewV3, layoutParams2);
        LinearLayout linearLayout7 = new LinearLayout(context);
        linearLayout7.setGravity(17);
        TextChip textChipH = TextFactory.createChip(context, "取消", 20);
        this.cancelButton = textChipH;
        textChipH.setId(View.generateViewId());
        // Mode 0 means the cancel chip only closes the card.
        this.cancelButton.setOnClickListener(new ButtonClickListener(this, 0));
        View textChipH2 = TextFactory.createChip(context, "确认", 20);
        textChipH2.setId(View.generateViewId());
        // Mode 1 means the confirm chip closes the card and then runs pendingAction.
        textChipH2.setOnClickListener(new ButtonClickListener(this, 1));
        // Keep focus trapped between the two buttons
        this.cancelButton.setNextFocusRightId(textChipH2.getId());
        textChipH2.setNextFocusLeftId(this.cancelButton.getId());
        // Every direction that does not lead to the other chip points back at the chip itself, so
        // focus cannot leave the card for the content behind it.
        this.cancelButton.setNextFocusLeftId(this.cancelButton.getId());
        textChipH2.setNextFocusRightId(textChipH2.getId());
        this.cancelButton.setNextFocusUpId(this.cancelButton.getId());
        this.cancelButton.setNextFocusDownId(this.cancelButton.getId());
        textChipH2.setNextFocusUpId(textChipH2.getId());
        textChipH2.setNextFocusDownId(textChipH2.getId());
        linearLayout7.addView(this.cancelButton, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 152.0f), ViewUtils.scaleToScreenWidth(context, 52.0f)));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 152.0f), ViewUtils.scaleToScreenWidth(context, 52.0f));
        layoutParams3.leftMargin = ViewUtils.scaleToScreenWidth(context, 12.0f);
        linearLayout7.addView(textChipH2, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52.0f));
        layoutParams4.topMargin = ViewUtils.scaleToScreenWidth(context, 26.0f);
        linearLayout5.addView(linearLayout7, layoutParams4);
        // The card starts GONE (8), so the dialog opens showing the list.
        linearLayout5.setVisibility(8);
        // The card is added after the list, so it draws on top. It is centred with gravity 17 at a
        // fixed scaled size of 520 by 260.
        addView(linearLayout5, new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(context, 520.0f), ViewUtils.scaleToScreenWidth(context, 260.0f), 17));
    }

    /**
     * Returns false without touching a view that is null, not shown, or not focusable. Otherwise
     * it tries requestFocusFromTouch, falls back to requestFocus, and restores the original
     * touch-mode flag whatever the outcome.
     */
    public static boolean requestFocusSafely(View view) {
        if (view == null || !view.isShown() || !view.isFocusable()) {
            return false;
        }
        // Temporarily allow touch-mode focus so the request can succeed, then restore
        boolean zIsFocusableInTouchMode = view.isFocusableInTouchMode();
        view.setFocusableInTouchMode(true);
        // Because of short-circuiting, requestFocus is tried only when the touch-mode request
        // fails.
        boolean z = view.requestFocusFromTouch() || view.requestFocus();
        view.setFocusableInTouchMode(zIsFocusableInTouchMode);
        return z;
    }

    @Override // app.home2.ResultListener
    public final void onResult(BackgroundTask backgroundTask) {
        // A later call replaces any callback stored earlier.
        this.callback = backgroundTask;
    }

    @Override // app.home2.Refreshable
    public final boolean isRefreshing() {
        // While the card is VISIBLE (0), focus goes to the cancel chip and never to the content
        // underneath.
        if (this.confirmPanel.getVisibility() == 0) {
            return requestFocusSafely(this.cancelButton);
        }
        // Returns false when neither container holds a tagged view.
        View viewFindViewWithTag2 = this.contentContainer.findViewWithTag("first_content_focus");
        if (viewFindViewWithTag2 == null) {
            viewFindViewWithTag2 = this.titleActions.findViewWithTag("first_content_focus");
        }
        return requestFocusSafely(viewFindViewWithTag2);
    }

    public final void dismissPanel() {
        this.confirmPanel.setVisibility(8);
        // The action is cleared on every path out of the card, including cancel, so a stale action
        // cannot be triggered later.
        this.pendingAction = null;
        View view = this.lastFocused;
        // The field is nulled before the focus request, so a second dismissal does not refocus the
        // same view.
        this.lastFocused = null;
        if (view != null && view.isShown()) {
            requestFocusSafely(view);
        }
    }

    @Override // app.home2.Activatable
    public final boolean isActive() {
        // Both branches return true, so a caller always sees the event as handled, even when there
        // is no callback.
        if (this.confirmPanel.getVisibility() == 0) {
            dismissPanel();
            return true;
        }
        BackgroundTask backgroundTask = this.callback;
        if (backgroundTask != null) {
            backgroundTask.run();
        }
        return true;
    }
}
