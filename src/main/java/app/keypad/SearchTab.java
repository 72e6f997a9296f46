/*
 * Builds a TV search screen and refreshes its results. The left column holds the history panel,
 * the text field, a letter and digit key grid, and a delete/clear/search row. The right column is
 * a scroll view of result cards. createView wires every listener to one keyword StringBuilder and
 * to single-element holder arrays that are filled later in the same call. The LoadTask it builds
 * becomes refreshRunnable and is run once right away. renderResults rebuilds the result panel from
 * a PageState, showing at most a page-sized window of cards. loadMoreResults marks the state as
 * loading, re-renders, and fetches the next page on a new thread. The static helpers move D-pad
 * focus between the text field, history, key grid and results, retrying focus requests that do not
 * take effect at once.
 */
package app.keypad;

import com.peldevia.tvbox.R;
import app.layout.LayoutFactory;

import app.api.ApiClient;
import app.focus.FocusListener;
import app.focus.LoadTask;
import app.focus.PanelClickListener;
import app.focus.ViewTask;
import app.focus2.ClickHandler;
import app.focus2.GridFocusClickListener;
import app.focus2.GridFocusRequester;
import app.focus2.LinearFocusRequester;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.image.PosterCardView;
import app.image.TextChip;
import app.media.KeyEventArgs;
import app.player.DanmakuLoadTask;
import app.profile.ModeKeyListener;
import app.ui.MediaHelper;
import app.ui.UiActionTask;
import app.ui2.BackKeyHandler;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import media.ActionAdapter;

import app.text.TextFactory;

import app.model.SearchItem;

import ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The three public fields are set only by createView. clearSearch and release check them for null,
 * so before createView runs they return false or do nothing.
 */
public final class SearchTab implements ItemPresenter, Activatable {
    /**
     * When state.items holds more than this many results, renderResults shows a window starting
     * near state.windowStart instead of the whole list.
     */
    private static final int SEARCH_PAGE_SIZE = 24;

    /**
     * Sets the key grid's column count and the column count passed to createGrid for results. It
     * is also the step that the last result window's start is rounded down to.
     */
    private static final int SEARCH_COLUMNS = 6;

    /**
     * This is the field made by the most recent createView call. clearSearch empties it and
     * release passes it to the rebuilt history panel.
     */
    public SearchEditText searchInput;

    public LinearLayout historyPanel;

    /**
     * Holds the LoadTask from createView. It runs once when the view is built and again after
     * clearSearch empties the keyword.
     */
    public Runnable refreshRunnable;

    /**
     * createView replaces this with a new builder and hands that same instance to every key,
     * button, watcher and loader it makes. Listeners from an earlier createView call keep the
     * builder they were given.
     */
    public StringBuilder keyword;

    public SearchTab() {
    }

    @Override
    public final String getLabel() {
        return "\u641c\u7d22";
    }

    @Override
    public final String getSubtitle() {
        return "search";
    }

    @Override
    public final boolean isVisible() {
        // The tab is reported as visible in every case.
        return true;
    }

    /**
     * Builds the view tree in this order: the left column with title, history panel, text field,
     * hint rows, key grid and action row; then the left column into the root at a fixed width;
     * then the first load; then the scroll view holding the result panel. The first load runs
     * before rightPanel is placed in the scroll view. Any rendering it does synchronously
     * therefore finds no FocusScrollView through findScrollView.
     */
    @Override
    public final View createView(Context context, ApiClient apiClient) {
        TvLinearLayout mainLayout = new TvLinearLayout(this, context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setClipToPadding(false);
        mainLayout.setBaselineAligned(false);
        // Every size in this class is given in design units and converted with scaleToScreenWidth,
        // so the layout keeps its proportions across screen widths.
        int horizontalPadding = ViewUtils.scaleToScreenWidth(context, 28.0F);
        int topPadding = ViewUtils.scaleToScreenWidth(context, 38.0F);
        int bottomPadding = ViewUtils.scaleToScreenWidth(context, 24.0F);
        mainLayout.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

        LinearLayout leftPanel = new LinearLayout(context);
        leftPanel.setOrientation(LinearLayout.VERTICAL);
        leftPanel.setTag("search_left_fixed_panel");
        int panelPadding = ViewUtils.scaleToScreenWidth(context, 16.0F);
        leftPanel.setPadding(panelPadding, ViewUtils.scaleToScreenWidth(context, 0.0F), panelPadding,
            ViewUtils.scaleToScreenWidth(context, 16.0F));
        int titleStyle = 1;
        TextView titleText = createChip(context, "\u5feb\u901f\u641c\u7d22", 30, -1, titleStyle);
        leftPanel.addView(titleText,
            new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 50.0F)));

        this.keyword = new StringBuilder();
        // Each single-element array lets a listener built now see an object assigned later. For
        // example, EditorKeyListener receives gridLayout here, but gridLayout[0] is filled only
        // once the key grid is created further down.
        GridLayout[] gridLayout = new GridLayout[1];
        LinearLayout[] resultContainer = new LinearLayout[1];
        Runnable[] loadTaskHolder = new Runnable[1];
        Runnable[] textChangeHolder = new Runnable[1];
        Runnable[] searchActionHolder = new Runnable[1];
        // Starts as true and is shared by the same array with InputWatcher, PanelClickListener and
        // LoadTask. A change made by any one of them is seen by the others.
        boolean[] booleanHolder = new boolean[]{true};
        // This holds the key-grid column count and is shared with BackKeyHandler, which reads it
        // when the action row moves focus up.
        int[] intHolder = new int[]{SEARCH_COLUMNS};
        // Filled with the history panel once it is created. KeyEventArgs, EditorKeyListener and
        // PanelClickListener all read it through this array.
        LinearLayout[] historyContainer = new LinearLayout[1];

        SearchEditText editText = new SearchEditText(context);
        this.searchInput = editText;
        editText.setHint("\u8f93\u5165\u89c6\u9891\u540d\u79f0\u9996\u5b57\u6bcd\u3001\u5168\u62fc\u3001\u6f14\u5458\u7b49\u3002");
        editText.setHintTextColor(-4601894);
        editText.setTextColor(-1);
        editText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        editText.setSingleLine(true);
        editText.setIncludeFontPadding(false);
        // Gravity value 16 is Gravity.CENTER_VERTICAL. Text color -1 is opaque white.
        editText.setGravity(16);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ViewUtils.scaleToScreenWidth(context, 22.0F));
        editText.setBackgroundColor(486539263);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setTag("first_content_focus");
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Focusing the field does not bring up the soft keyboard. Text normally arrives through
        // the on-screen key grid, and clicks go to the ClickHandler set just below.
        editText.setShowSoftInputOnFocus(false);
        editText.setOnClickListener(
            new app.account.ui.ClickHandler(1, editText));
        // Stored on the field as keyArgs, and carries the same holder arrays as the key listener.
        // Both therefore see the grid, history and result panels once they are assigned.
        KeyEventArgs keyEventArgs =
            new KeyEventArgs(
                editText, gridLayout, historyContainer, resultContainer);
        editText.keyArgs = keyEventArgs;
        editText.setOnKeyListener(
            new EditorKeyListener(
                this, editText, gridLayout, historyContainer, resultContainer));
        // textChangeHolder is still empty at this point. It receives the type-1 DelayedRunnable
        // after the LoadTask exists.
        editText.addTextChangedListener(
            new InputWatcher(this.keyword, booleanHolder, context, editText,
                textChangeHolder));
        editText.setPadding(ViewUtils.scaleToScreenWidth(context, 13.0F), 0,
            ViewUtils.scaleToScreenWidth(context, 13.0F), 0);
        // These params get their top margin only later, just before the field is added below the
        // history panel.
        LinearLayout.LayoutParams scaledParams =
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 54.0F));

        // Holds the results. Its reference goes into resultContainer at once, so the key listeners
        // above can reach it, but it enters the scroll view only at the end of createView.
        LinearLayout rightPanel = new LinearLayout(context);
        resultContainer[0] = rightPanel;
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        rightPanel.setPadding(ViewUtils.scaleToScreenWidth(context, 16.0F),
            ViewUtils.scaleToScreenWidth(context, 0.0F),
            ViewUtils.scaleToScreenWidth(context, 16.0F),
            ViewUtils.scaleToScreenWidth(context, 16.0F));
        // Raised once per load-more request. The new value is given to each PageLoadTask and also
        // appears in the worker thread's name.
        AtomicInteger loadCounter = new AtomicInteger();
        PageState pageState = new PageState();
        // lastIndex -1 means no result position is remembered yet. savedFocusability ends up
        // holding leftPanel's descendant focusability as read at this moment.
        FocusNavigator navigator = new FocusNavigator();
        navigator.lastIndex = -1;
        navigator.savedFocusability =
            ViewGroup.FOCUS_AFTER_DESCENDANTS;
        navigator.container = leftPanel;
        navigator.savedFocusability = leftPanel.getDescendantFocusability();
        // The root layout and the result scroll view share this one navigator, so focus state
        // written by either is seen by both.
        mainLayout.focusNavigator = navigator;

        GridLayout gridLayout2 = new GridLayout(context);
        gridLayout[0] = gridLayout2;
        gridLayout2.setClipToPadding(false);
        gridLayout2.setClipChildren(false);
        gridLayout2.setPadding(0,
            ViewUtils.scaleToScreenWidth(context, 18.0F), 0,
            ViewUtils.scaleToScreenWidth(context, 22.0F));
        gridLayout2.removeAllViews();
        intHolder[0] = SEARCH_COLUMNS;
        gridLayout2.setColumnCount(SEARCH_COLUMNS);
        // Adds 36 keys in 6 columns, which makes 6 rows. Each key is 73 by 62 with margins of 9 to
        // the right and 7 below, so the rows take 6 × 69 = 414 units. Adding the 18 and 22 of
        // padding gives 454, which fits inside the 458 units the grid is given.
        for (int i = 0; i < 36; i++) {
            // Reads the first 36 entries of ALPHANUMERIC_CHARS, so that array needs at least 36
            // elements.
            String text = SearchHistory.ALPHANUMERIC_CHARS[i];
            TextChip child = TextFactory.createButton(context, text, 20);
            applyFocusBackground(child);
            child.setCompactTextSize(28);
            // Each key gets its own handler, holding that key's text along with the shared field
            // and keyword.
            child.setOnClickListener(
                new ClickHandler(
                    editText, this.keyword, text, context, 4));
            GridLayout.LayoutParams layoutParams =
                new GridLayout.LayoutParams();
            layoutParams.width = ViewUtils.scaleToScreenWidth(context, 73.0F);
            layoutParams.height =
                ViewUtils.scaleToScreenWidth(context, 62.0F);
            layoutParams.setMargins(0, 0,
                ViewUtils.scaleToScreenWidth(context, 9.0F),
                ViewUtils.scaleToScreenWidth(context, 7.0F));
            gridLayout2.addView(child, layoutParams);
        }

        // The history panel has a fixed height of 220 and sits above the text field. The same
        // object is kept in historyPanel so release can rebuild it.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag("search_history_panel");
        historyContainer[0] = linearLayout;
        this.historyPanel = linearLayout;
        LinearLayout.LayoutParams historyParams =
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 220.0F));
        historyParams.topMargin =
            ViewUtils.scaleToScreenWidth(context, 4.0F);
        leftPanel.addView(linearLayout, historyParams);
        // Fills the panel from saved history now. release calls the same method to refresh it
        // later.
        buildHistoryPanel(context, editText, this.keyword, linearLayout);
        scaledParams.topMargin =
            ViewUtils.scaleToScreenWidth(context, 10.0F);
        leftPanel.addView(editText, scaledParams);

        // This header row receives its own key listener, which sends focus to the text field or
        // the key grid.
        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setGravity(16);
        TextView headerText = createChip(context, "\u9996\u5b57\u6bcd\u641c\u7d22", 26, -1, 0);
        firstRow.addView(headerText,
            new LinearLayout.LayoutParams(-1, -1, 1.0f));
        LinearLayout.LayoutParams rowParams =
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 46.0F));
        rowParams.topMargin = ViewUtils.scaleToScreenWidth(context, 8.0F);
        leftPanel.addView(firstRow, rowParams);

        TextView subHeaderText = createChip(context, "\u652f\u6301\u89c6\u9891\u540d\u79f0\u9996\u5b57\u6bcd\u3001\u5168\u62fc\u3001\u6f14\u5458\u7b49\u5173\u952e\u8bcd\u3002", 18, -4601894, 0);
        subHeaderText.setSingleLine(false);
        subHeaderText.setMaxLines(2);
        leftPanel.addView(subHeaderText,
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 42.0F)));
        leftPanel.addView(gridLayout2,
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 458.0F)));

        LinearLayout secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        TextChip deleteButton = TextFactory.createButton(context, "\u5220\u9664", 16);
        applyFocusBackground(deleteButton);
        // Delete and clear share one listener class and differ only in the final argument, 0 or 1.
        deleteButton.setOnClickListener(
            new DeleteOrClearListener(this.keyword, editText, context, 0));
        TextChip clearButton = TextFactory.createButton(context, "\u6e05\u7a7a", 16);
        applyFocusBackground(clearButton);
        clearButton.setOnClickListener(
            new DeleteOrClearListener(this.keyword, editText, context, 1));
        TextChip searchButton = TextFactory.createButton(context, "\u641c\u7d22", 20);
        applyFocusBackground(searchButton);
        ViewGroup rootLayout = mainLayout;
        // The search button reaches the search action and the loader only through their holders.
        // Both holders are filled after this listener is created, further down.
        searchButton.setOnClickListener(
            new PanelClickListener(searchActionHolder, booleanHolder, context,
                this.keyword, editText, historyContainer, loadTaskHolder));
        // styleActionButton applies the focus background again, which these three buttons already
        // have, and then sets the larger text size, padding and 58-unit minimum height.
        styleActionButton(deleteButton);
        styleActionButton(clearButton);
        styleActionButton(searchButton);
        // The widths are weighted 1:1:2, so the search button gets twice the width of delete or
        // clear out of the space left after the two 9-unit margins.
        LinearLayout.LayoutParams actionParams =
            new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(context, 58.0F), 1.0f);
        actionParams.rightMargin =
            ViewUtils.scaleToScreenWidth(context, 9.0F);
        secondRow.addView(deleteButton, actionParams);
        LinearLayout.LayoutParams clearParams =
            new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(context, 58.0F), 1.0f);
        clearParams.rightMargin =
            ViewUtils.scaleToScreenWidth(context, 9.0F);
        secondRow.addView(clearButton, clearParams);
        secondRow.addView(searchButton,
            new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(context, 58.0F), 2.0f));
        // Stores the action row as the key grid's tag, so code that holds only the grid can reach
        // the row.
        gridLayout2.setTag(secondRow);
        // intHolder[0] is read at this call, so the grid listener is built with 6 columns.
        ViewUtils.setGridKeyListener(gridLayout2, intHolder[0],
            new FocusRequester(editText, 1),
            new LinearFocusRequester(secondRow, 8),
            new MediaHelper(15),
            new LinearFocusRequester(rightPanel, 9));
        ViewUtils.setRowKeyListener(firstRow,
            new FocusRequester(editText, 0),
            new GridFocusRequester(gridLayout2, 2),
            new MediaHelper(15), new MediaHelper(15));
        ViewUtils.setRowKeyListener(secondRow,
            new BackKeyHandler(gridLayout2, intHolder, 11),
            new LinearFocusRequester(rightPanel, 10),
            new MediaHelper(15),
            new LinearFocusRequester(rightPanel, 11));
        // The action row spans the key grid: 73 per key plus 9 between keys.
        int columns = Math.max(1, SEARCH_COLUMNS);
        // With 6 columns the row is 5 × 9 + 6 × 73 = 483 units. That matches the key grid's width
        // without the trailing right margin of the last key.
        int rowWidth = ViewUtils.scaleToScreenWidth(context,
            Math.max(0, columns - 1) * 9 + columns * 73);
        LinearLayout.LayoutParams rowParams2 =
            new LinearLayout.LayoutParams(rowWidth,
                ViewUtils.scaleToScreenWidth(context, 58.0F));
        rowParams2.topMargin = ViewUtils.scaleToScreenWidth(context, 7.0F);
        leftPanel.addView(secondRow, rowParams2);
        // The left column is fixed at 540 units wide and fills the height, and the result scroll
        // view takes the rest.
        rootLayout.addView(leftPanel,
            new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 540.0F),
                -1));
        // The loader gets the result panel, key grid, keyword, counter, page state and shared
        // flag. It is then stored in loadTaskHolder for the two DelayedRunnables and the search
        // button.
        LoadTask loadTask =
            new LoadTask(this, context,
                apiClient, rightPanel, this.keyword, editText, gridLayout2,
                loadCounter, pageState, booleanHolder);
        loadTaskHolder[0] = loadTask;
        // Both DelayedRunnables wrap the same loadTaskHolder. Type 0 goes to the search button's
        // holder and type 1 goes to the text watcher's holder.
        DelayedRunnable searchRunnable =
            new DelayedRunnable(editText, loadTaskHolder, 0);
        searchActionHolder[0] = searchRunnable;
        DelayedRunnable textChangeRunnable =
            new DelayedRunnable(editText, loadTaskHolder, 1);
        textChangeHolder[0] = textChangeRunnable;
        // refreshRunnable refers to the same LoadTask, so clearSearch later repeats exactly this
        // initial load.
        this.refreshRunnable = loadTaskHolder[0];
        this.refreshRunnable.run();
        // The scroll view can take focus but not in touch mode. refocusIfInside can move focus
        // onto it while the result cards are being replaced.
        FocusScrollView scrollView = new FocusScrollView(context);
        scrollView.setTag("search_right_results_scroll");
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setDescendantFocusability(
            ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(false);
        scrollView.navigator = navigator;
        // The result panel wraps its content height (-2) so the scroll view can scroll it, and
        // fillViewport stretches short content to the full height.
        FrameLayout.LayoutParams scrollParams =
            new FrameLayout.LayoutParams(-1, -2);
        scrollView.addView(rightPanel, scrollParams);
        LinearLayout.LayoutParams rightParams =
            new LinearLayout.LayoutParams(0, -1, 1.0f);
        rightParams.topMargin =
            -ViewUtils.scaleToScreenWidth(context, 0.0F);
        // A width of 0 with weight 1 gives the scroll view all the width left after the fixed left
        // column.
        rootLayout.addView(scrollView, rightParams);
        return rootLayout;
    }

    @Override
    public final boolean isActive() {
        // Returns whether clearSearch found a non-empty keyword and cleared it. Calling this
        // method therefore also clears the search and reloads.
        return clearSearch();
    }

    /**
     * Returns false and changes nothing when the keyword is null or empty. Otherwise it empties
     * the buffer and the field, restores the field's 22-unit text size, reruns the loader, and
     * returns true.
     */
    public final boolean clearSearch() {
        if (this.keyword == null || this.keyword.length() == 0) {
            return false;
        }
        this.keyword.setLength(0);
        if (this.searchInput != null) {
            this.searchInput.setText("");
            ViewUtils.setScaledTextSize(this.searchInput.getContext(),
                this.searchInput, 22.0F);
        }
        if (this.refreshRunnable != null) {
            this.refreshRunnable.run();
        }
        return true;
    }

    @Override
    public final boolean isFocused() {
        // This is reported as true in every case.
        return true;
    }

    @Override
    public final void release() {
        // Rebuilds the history panel, so entries saved since it was built appear. All three fields
        // must be set, which happens only after createView.
        if (this.historyPanel != null && this.searchInput != null && this.keyword != null) {
            buildHistoryPanel(this.historyPanel.getContext(), this.searchInput, this.keyword,
                    this.historyPanel);
        }
    }

    /**
     * Does nothing for a null panel. Otherwise it replaces the panel's children with a header row
     * (title and clear button) and a 5-column grid with one chip per stored history entry. The
     * first chip is tagged search_history_first and the clear button search_history_clear.
     * handleInputKey looks for those two tags, in that order, when focus moves up or left from the
     * text field.
     */
    public static void buildHistoryPanel(Context context, EditText input, StringBuilder sbKeyword,
                                       LinearLayout panel) {
        if (panel == null) {
            return;
        }
        panel.removeAllViews();
        LinearLayout header = new LinearLayout(context);
        header.setGravity(16);
        TextView titleBtn = TextFactory.createText(context, "\u641c\u7d22\u5386\u53f2", 22.0F,
                -4601894, 0);
        ViewUtils.setScaledTextSize(context, titleBtn, 22.0F);
        header.addView(titleBtn, new LinearLayout.LayoutParams(0,
                ViewUtils.scaleToScreenWidth(context, 56.0F), 1.0F));
        TextChip clearBtn = TextFactory.createButton(context, "\u6e05\u7a7a\u5386\u53f2", 16);
        applyFocusBackground(clearBtn);
        clearBtn.setTag("search_history_clear");
        clearBtn.setOnClickListener(
                new ClickHandler(context, input, sbKeyword, panel));
        clearBtn.setOnKeyListener(new ModeKeyListener(1));
        clearBtn.setCompactTextSize(20);
        clearBtn.setPaddingDp(8, 2);
        clearBtn.setMinSizeDp(180, 52);
        header.addView(clearBtn, new LinearLayout.LayoutParams(
                ViewUtils.scaleToScreenWidth(context, 180.0F),
                ViewUtils.scaleToScreenWidth(context, 52.0F)));
        panel.addView(header, new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 56.0F)));

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        List<String> history = Collections.unmodifiableList(
                (ArrayList<String>) SearchHistory.loadSearchHistory(context).data);
        for (int i = 0; i < history.size(); i++) {
            String item = history.get(i);
            TextChip child = TextFactory.createButton(context, item, 16);
            applyFocusBackground(child);
            child.setTag(i == 0 ? "search_history_first" : "search_history_item");
            child.setCompactTextSize(20);
            // A single line, MARQUEE ellipsizing, a repeat limit of -1 (repeat forever) and the
            // selected-state allowance together let long entries scroll inside the fixed-width
            // chip.
            child.setAllowSelectedStateForMarquee(true);
            child.setSingleLine(true);
            child.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            child.setMarqueeRepeatLimit(-1);
            child.setHorizontallyScrolling(true);
            child.setOnFocusChangeListener(new FocusListener(2));
            child.setOnClickListener(
                    new ClickHandler(sbKeyword, item, input, context, 3));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Math.max(56, 93) is 93, so every history chip is 93 by 46 units with margins of 8 to
            // the right and 6 below.
            int width = ViewUtils.scaleToScreenWidth(context,
                    (float) Math.max(56, 93));
            params.width = width;
            params.height = ViewUtils.scaleToScreenWidth(context, 46.0F);
            params.setMargins(0, 0, ViewUtils.scaleToScreenWidth(context, 8.0F),
                    ViewUtils.scaleToScreenWidth(context, 6.0F));
            grid.addView(child, params);
        }
        // The grid takes the panel height left below the 56-unit header: 220 - 56 = 164 units.
        // That is room for three rows of 46 + 6 = 52 units.
        panel.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // Handlers are bound for a 5-column grid, and only the second slot points back at the text
        // field.
        ViewUtils.setGridKeyListener(grid, 5, new MediaHelper(15),
                new ActionAdapter(7, input),
                new MediaHelper(15), new MediaHelper(15));
    }

    public static void styleActionButton(TextChip button) {
        applyFocusBackground(button);
        button.setDesignTextSize(22);
        button.setPaddingDp(7, 6);
        button.setMinSizeDp(0, 58);
    }

    /**
     * Makes a non-button text row: scaled text, 10 by 4 units of padding, vertical centering, and
     * a left-to-right gradient background with 4-unit corners.
     */
    public static TextView createChip(Context context, String text, int sizeSp, int color,
                                       int style) {
        TextView view = TextFactory.createText(context, text, sizeSp, color, style);
        ViewUtils.setScaledTextSize(context, view, sizeSp);
        int left = ViewUtils.scaleToScreenWidth(context, 10.0F);
        int top = ViewUtils.scaleToScreenWidth(context, 4.0F);
        int right = ViewUtils.scaleToScreenWidth(context, 10.0F);
        int bottom = ViewUtils.scaleToScreenWidth(context, 4.0F);
        view.setPadding(left, top, right, bottom);
        view.setGravity(16);
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{223002367, 223002367, 4898559});
        int corner = ViewUtils.scaleToScreenWidth(context, 4.0F);
        background.setCornerRadius(corner);
        view.setBackground(background);
        return view;
    }

    /**
     * The focused state is added before the empty state array. StateListDrawable uses the first
     * entry that matches, and an empty array matches every state, so in the reverse order the
     * focused color would never show.
     */
    public static void applyFocusBackground(TextChip view) {
        Context context = view.getContext();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{
                android.R.attr.state_focused}, createRoundedBackground(context, 340442879));
        drawable.addState(new int[0], createRoundedBackground(context, 223002367));
        view.setBackground(drawable);
    }

    /**
     * A stroke color of 0 is fully transparent ARGB, so the 1-unit stroke draws nothing visible.
     */
    public static GradientDrawable createRoundedBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(ViewUtils.scaleToScreenWidth(context, 4.0F));
        drawable.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0F), 0);
        return drawable;
    }

    /**
     * Starts the search at the parent, not at the view itself, and climbs until it finds a
     * ScrollView. Returns null for a null view or when no ancestor is a ScrollView.
     */
    public static ScrollView findScrollView(View view) {
        View parent = null;
        if (view != null) {
            parent = (View) view.getParent();
        }
        View current = parent;
        while (current != null && !(current instanceof ScrollView)) {
            ViewParent grandparent = current.getParent();
            if (grandparent instanceof View) {
                current = (View) grandparent;
            } else {
                current = null;
            }
        }
        return current instanceof ScrollView ? (ScrollView) current : null;
    }

    /**
     * Maps the D-pad keys left, right, up and down to 1 through 4, and returns 0 for every other
     * key code.
     */
    public static int keyCodeToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 3;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 4;
            default:
                return 0;
        }
    }

    // Moves focus to the enclosing scroll view when it currently sits inside the panel.
    public static void refocusIfInside(LinearLayout panel) {
        if (panel != null && panel.getRootView() != null) {
            View focused = panel.getRootView().findFocus();
            if (focused != null) {
                boolean insideGroup = false;
                ScrollView scrollView = findScrollView(panel);
                View current = focused;
                while (current != null) {
                    if (current == panel || current == scrollView) {
                        insideGroup = true;
                        break;
                    }
                    ViewParent parent = current.getParent();
                    if (parent instanceof View) {
                        current = (View) parent;
                    } else {
                        current = null;
                    }
                }
                if (insideGroup) {
                    View target = findScrollView(panel);
                    if (target != null && target.isFocusable()) {
                        target.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Handles D-pad keys from the text field, hiding the keyboard first. Down goes to the first
     * key. Right goes to the first result. Up goes to the first history chip, or to the
     * clear-history button when the history is empty. Left tries the same history targets and
     * falls back to the first key. Any other key, or a move with no target, returns false so
     * default handling can continue.
     */
    public static boolean handleInputKey(View view, int keyCode, GridLayout keyGrid,
                                         LinearLayout historyLayout, LinearLayout resultLayout) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (keyGrid != null && keyGrid.getChildCount() > 0) {
                hideKeyboard(view);
                return requestFocusOn(view, keyGrid.getChildAt(0));
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                hideKeyboard(view);
                return focusFirstResult(resultLayout);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                hideKeyboard(view);
                if (historyLayout != null) {
                    View target = historyLayout.findViewWithTag("search_history_first");
                    if (target == null) {
                        target = historyLayout.findViewWithTag("search_history_clear");
                    }
                    if (target != null && target.isFocusable()) {
                        return requestFocusOn(historyLayout, target);
                    }
                }
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                hideKeyboard(view);
                boolean focused;
                if (historyLayout != null) {
                    View target = historyLayout.findViewWithTag("search_history_first");
                    if (target == null) {
                        target = historyLayout.findViewWithTag("search_history_clear");
                    }
                    if (target != null && target.isFocusable()) {
                        focused = requestFocusOn(historyLayout, target);
                    } else {
                        focused = false;
                    }
                } else {
                    focused = false;
                }
                if (focused) {
                    return true;
                }
                if (keyGrid != null && keyGrid.getChildCount() > 0) {
                    return requestFocusOn(view, keyGrid.getChildAt(0));
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a null view or when the input method service is not available.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The search_result_first tag is on the first visible card, or on the retry chip when there
     * are no results. After the focus attempt, a UiActionTask is posted on the panel whether or
     * not the attempt succeeded. The panel must not be null.
     */
    public static boolean focusFirstResult(LinearLayout panel) {
        View target = panel.findViewWithTag("search_result_first");
        if (target != null && target.isFocusable()) {
            boolean success = requestFocusOn(panel, target);
            panel.post(new UiActionTask(panel, target, 21));
            return success;
        }
        return false;
    }

    /**
     * A plain requestFocus counts only if the root's focused view is then the target itself and
     * not one of its descendants. Otherwise it retries through requestFocusFromTouch with
     * focusableInTouchMode switched on for the attempt, and the finally block restores the
     * original flag even if the request throws.
     */
    public static boolean forceFocus(View target) {
        if (target == null) {
            return false;
        }
        boolean first = target.requestFocus();
        View decor = target.getRootView();
        if (first && (decor == null || decor.findFocus() == target)) {
            return true;
        }
        boolean isTouchMode = target.isFocusableInTouchMode();
        target.setFocusableInTouchMode(true);
        boolean second = false;
        try {
            second = target.requestFocusFromTouch() || target.requestFocus();
        } finally {
            target.setFocusableInTouchMode(isTouchMode);
        }
        decor = target.getRootView();
        return second && (decor == null || decor.findFocus() == target);
    }

    /**
     * Returns true whenever the target is not null. When immediate focus fails, it posts two
     * retries, one on the message queue and one on the next animation frame, on the source view
     * (or the target if source is null). A true result therefore means focus was taken or retries
     * were scheduled.
     */
    public static boolean requestFocusOn(View source, View target) {
        if (target == null) {
            return false;
        }
        if (forceFocus(target)) {
            return true;
        }
        View hostView = source != null ? source : target;
        hostView.post(new ViewTask(target, 1));
        hostView.postOnAnimation(new ViewTask(target, 2));
        return true;
    }

    /**
     * Used when there are no results. It clears the navigator's result grid, load-more view and
     * paging targets so key handling does not act on cards that were removed. lastIndex, container
     * and savedFocusability are left unchanged.
     */
    public static void resetResultState(LinearLayout container) {
        ScrollView scrollView = findScrollView(container);
        FocusNavigator navigator = scrollView instanceof FocusScrollView
                ? ((FocusScrollView) scrollView).navigator : null;
        if (navigator != null) {
            navigator.gridLayout = null;
            navigator.lastFocused = null;
            navigator.firstTarget = null;
            navigator.fallbackTarget = null;
            navigator.firstIndex = 0;
            navigator.minCount = 0;
        }
    }

    // Width in 1920-wide design pixels; 1332 when nothing has been measured yet.
    public static int resolveLayoutWidth(GridLayout grid) {
        int width = grid.getWidth();
        if (width <= 0 && grid.getParent() instanceof View) {
            width = ((View) grid.getParent()).getWidth();
        }
        if (width <= 0 && grid.getRootView() != null) {
            width = grid.getRootView().getWidth() > 0
                    ? grid.getRootView().getWidth()
                    : grid.getContext().getResources().getDisplayMetrics().widthPixels;
            width = width <= 0 ? 0 : Math.round(1920.0F / width * width);
            width = Math.max(0, width - 588);
            return width > 0 ? width : 1332;
        }
        if (width > 0) {
            int metricsWidth = grid.getContext().getResources().getDisplayMetrics().widthPixels;
            width = width <= 0 ? 0 : metricsWidth > 0 ? Math.round(1920.0F / metricsWidth * width)
                    : width;
        }
        return width > 0 ? width : 1332;
    }

    /**
     * Fits cells into the available design width minus 48 of padding and 16 between cells, then
     * rounds down. For example, if columnCountFor gives 6 for width 1332, cells are (1284 - 80) /
     * 6 = 200 units wide and round(200 / 0.74) = 270 tall. With 6 columns, itemIndex 5 is in the
     * last column and gets no right margin.
     */
    public static void sizeGridCell(Context context, GridLayout grid, GridLayout.LayoutParams params,
                                       int availableWidth, int itemIndex) {
        if (availableWidth <= 0) {
            availableWidth = 1332;
        }
        int targetColumns = SearchHistory.columnCountFor(availableWidth);
        // 48 for the grid padding, 16 between neighbouring cells.
        int usableWidth = (int) Math.floor((float) (Math.max(0, availableWidth - 48)
                - Math.max(0, targetColumns - 1) * 16) / targetColumns);
        int columns = Math.max(1, SearchHistory.columnCountFor(availableWidth));
        int rightMargin = ((Math.max(0, itemIndex) % columns) == (columns - 1)) ? 0 : 16;
        float cellWidth = usableWidth;
        params.width = ViewUtils.scaleToScreenWidth(context, cellWidth);
        int height = ViewUtils.scaleToScreenWidth(context, Math.round(cellWidth / 0.74F));
        params.height = height;
        params.setMargins(0, 0, ViewUtils.scaleToScreenWidth(context, rightMargin),
                ViewUtils.scaleToScreenWidth(context, 16));
    }

    /**
     * Reads the page number from state.pageSize and the item count from state.items before
     * rendering. It sets loading first so repeated presses are ignored. The caller's hasPrimary is
     * passed on as renderResults' hasSecondary, while renderResults' own hasPrimary becomes
     * primaryIndex >= 0. PageLoadTask receives both the new counter value and the shared
     * AtomicInteger.
     */
    public final void loadMoreResults(Context context, ApiClient apiClient,
                                  LinearLayout panel, PageState state, TextView loadingText,
                                  GridLayout grid, AtomicInteger loadCounter,
                                  boolean hasPrimary, int primaryIndex) {
        // Runs only when hasMore is true and loading is false. loading is set before anything
        // else, so a second press while a page is loading returns here.
        if (!state.hasMore || state.loading) {
            return;
        }
        state.selectedIndex = primaryIndex;
        state.loading = true;
        int pageNum = state.pageSize;
        int itemCount = Collections.unmodifiableList(state.items).size();
        int counter = loadCounter.incrementAndGet();
        // Re-renders at once with loading set, so the load-more chip shows its busy label and
        // stays focusable while the page is fetched on the worker thread.
        renderResults(context, apiClient, panel, state, loadingText, grid, loadCounter,
                primaryIndex >= 0, primaryIndex, hasPrimary);
        Thread thread = new Thread(new PageLoadTask(this, hasPrimary, apiClient,
                state,
                pageNum, panel, loadCounter, counter, itemCount, context, loadingText, grid),
                LayoutFactory.concat("sunshine-search-more-", counter));
        thread.start();
    }

    /**
     * Rebuilds the whole result panel from state on each call. Steps: keep focus on the scroll
     * view, add a title, then either a single retry chip when there are no items, or a grid of
     * cards followed by a load-more chip. When a FocusScrollView holds the panel, it also updates
     * the navigator. Finally it posts a task that restores focus to primaryIndex when hasPrimary
     * is set.
     */
    public final void renderResults(Context context, ApiClient apiClient, LinearLayout panel,
                                PageState state, TextView loadingText, GridLayout grid,
                                AtomicInteger loadCounter, boolean hasPrimary,
                                int primaryIndex,
                                boolean hasSecondary) {
        refocusIfInside(panel);
        panel.removeAllViews();
        // One of two fixed titles is chosen by state.isQueryPrefix.
        String sectionTitle = state.isQueryPrefix ? "\u672c\u5468\u70ed\u95e8" : "\u641c\u7d22\u7ed3\u679c";
        panel.addView(
            createTitleView(context, sectionTitle),
            new LinearLayout.LayoutParams(-1,
                ViewUtils.scaleToScreenWidth(context, 52.0F)));

        List<SearchItem> items = state.items;
        // When the list is empty, it returns before any grid or load-more chip is added. The retry
        // chip carries the search_result_first tag, so focusFirstResult can still land somewhere.
        if (Collections.unmodifiableList(items).isEmpty()) {
            resetResultState(panel);
            TextChip emptyText = TextFactory.createButton(context, "\u91cd\u65b0\u641c\u7d22", 20);
            applyFocusBackground(emptyText);
            emptyText.setTag("search_result_first");
            emptyText.setOnClickListener(
                    new GridFocusClickListener(grid, 2));
            panel.addView(emptyText,
                    new LinearLayout.LayoutParams(
                            ViewUtils.scaleToScreenWidth(context, 150.0F),
                            ViewUtils.scaleToScreenWidth(context, 44.0F)));
            return;
        }

        GridLayout resultGrid = TextFactory.createGrid(context, SEARCH_COLUMNS);
        int availableWidth = resolveLayoutWidth(resultGrid);
        int columnCount = SearchHistory.columnCountFor(
                availableWidth > 0 ? availableWidth : 1332);
        resultGrid.setColumnCount(columnCount);
        resultGrid.setPadding(ViewUtils.scaleToScreenWidth(context, 24.0F),
                ViewUtils.scaleToScreenWidth(context, 24.0F),
                ViewUtils.scaleToScreenWidth(context, 24.0F),
                ViewUtils.scaleToScreenWidth(context, 12.0F));
        List<SearchItem> visibleItems;
        // With more than 24 items, the start is clamped into the list. The last window begins at
        // size - 24 rounded down to a multiple of 6, and any start at or past it shows everything
        // to the end. With 50 items the last start is 24: a start of 12 shows items 12 to 35, and
        // a start of 30 shows items 30 to 49.
        if (items.size() <= SEARCH_PAGE_SIZE) {
            state.windowStart = 0;
            visibleItems = Collections.unmodifiableList(items);
        } else {
            int clampedStart = Math.max(0, Math.min(state.windowStart, items.size() - 1));
            int columns = Math.max(1, SEARCH_COLUMNS);
            int lastPageStart = Math.max(0, items.size() - SEARCH_PAGE_SIZE) / columns * columns;
            int endPos = clampedStart >= lastPageStart
                    ? items.size() : Math.min(items.size(), clampedStart + SEARCH_PAGE_SIZE);
            visibleItems = Collections.unmodifiableList(items.subList(clampedStart, endPos));
        }
        for (int i = 0; i < visibleItems.size(); i++) {
            SearchItem item = visibleItems.get(i);
            // The absolute index is stored on the card as a data_index tag. Focus positions can
            // then be recovered after the grid is rebuilt with a different window.
            int absoluteIndex = state.windowStart + i;
            String keyword = state.query;
            ActionAdapter keywordProvider =
                new ActionAdapter(6, loadingText);
            PosterCardView card =
                new PosterCardView(context, item, 1, 0);
            card.setSearchOrigin(true);
            card.setSearchOriginKeyword(keyword);
            card.setSearchOriginKeywordProvider(keywordProvider);
            GridLayout.LayoutParams cellParams =
                new GridLayout.LayoutParams();
            // The grid's current child count equals i here, so each card's margin is based on its
            // position in the window.
            sizeGridCell(context, resultGrid, cellParams,
                resolveLayoutWidth(resultGrid),
                resultGrid.getChildCount());
            resultGrid.addView(card, cellParams);
            card.setTag(R.id.data_index, absoluteIndex);

            // Looks up the same scroll view for every card. Cards get a PositionUpdater only while
            // the panel sits inside a FocusScrollView.
            ScrollView scrollView = findScrollView(panel);
            FocusNavigator navigator = null;
            if (scrollView instanceof FocusScrollView) {
                navigator = ((FocusScrollView) scrollView).navigator;
            }
            if (navigator != null) {
                card.addFocusListener(
                    new PositionUpdater(navigator, absoluteIndex));
            }

            // Only the first card of the window gets the tag focusFirstResult looks for.
            if (i == 0) {
                resultGrid.getChildAt(i).setTag("search_result_first");
            }
        }
        resultGrid.post(new UiActionTask(context, resultGrid, 22));

        // The label is chosen in order of priority: loading, then more available, then none left.
        // The chip can take focus only while loading or while more results remain.
        TextChip loadMoreText = TextFactory.createButton(context,
                state.loading ? "\u6b63\u5728\u52a0\u8f7d\u4e2d....." : state.hasMore ? "\u52a0\u8f7d\u66f4\u591a" : "\u6ca1\u6709\u66f4\u591a", 20);
        applyFocusBackground(loadMoreText);
        loadMoreText.setDesignTextSize(20);
        loadMoreText.setMinSizeDp(150, 44);
        loadMoreText.setFocusable(state.hasMore || state.loading);
        loadMoreText.setOnClickListener(new ReloadClickListener(this, context,
                apiClient, panel,
                state, loadingText,
                grid, loadCounter, hasSecondary, loadMoreText));

        ScrollView scrollView = findScrollView(panel);
        FocusNavigator navigator =
            scrollView instanceof FocusScrollView
                ? ((FocusScrollView) scrollView).navigator : null;
        // Each render points the navigator at the new grid, the key grid as fallback, the
        // load-more chip, and two NavParams built through different constructor argument orders.
        // It also records the window start and the total item count.
        if (navigator != null) {
            NavParams startNext = new NavParams(this, state,
                    context, apiClient, panel, loadingText, grid, loadCounter, hasSecondary);
            NavParams startPrev = new NavParams(this, context,
                    apiClient, panel, state, loadingText, grid, loadCounter, hasSecondary);
            int windowStart = state.windowStart;
            int itemCount = Collections.unmodifiableList(items).size();
            navigator.gridLayout = resultGrid;
            navigator.fallbackGroup = grid;
            navigator.lastFocused = loadMoreText;
            navigator.firstTarget = startNext;
            navigator.fallbackTarget = startPrev;

            navigator.firstIndex = windowStart;
            navigator.minCount = itemCount;
            // If a result view still holds focus, its stored data_index tag gives the absolute
            // position. Otherwise its child index plus windowStart is used. Either way the
            // navigator records it and locks descendant focus.
            View currentFocus = resultGrid.findFocus();
            int focusTag = FocusNavigator.getTagPosition(currentFocus);
            if (focusTag >= 0) {
                navigator.lastIndex = focusTag;
                navigator.lockDescendantFocus();
            } else {
                int focusChild = currentFocus == null ? -1 : resultGrid.indexOfChild(
                        currentFocus);
                if (focusChild >= 0) {
                    navigator.lastIndex = windowStart
                            + focusChild;
                    navigator.lockDescendantFocus();
                }
            }
        }
        // The load-more chip uses mode 1 and every card uses mode 0. The navigator passed here can
        // be null when the panel is not inside a FocusScrollView.
        loadMoreText.setOnKeyListener(new DpadKeyListener(navigator, 1));
        Collections.unmodifiableList(items).size();
        for (int i = 0; i < resultGrid.getChildCount(); i++) {
            resultGrid.getChildAt(i).setOnKeyListener(
                new DpadKeyListener(navigator, 0));
        }

        // The grid is attached only after all its cards are sized. resolveLayoutWidth calls made
        // earlier therefore see a grid that has not been measured.
        panel.addView(resultGrid,
                new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams moreParams =
                new LinearLayout.LayoutParams(
                        ViewUtils.scaleToScreenWidth(context, 150.0F),
                        ViewUtils.scaleToScreenWidth(context, 44.0F));
        moreParams.topMargin =
                ViewUtils.scaleToScreenWidth(context, 8.0F);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL, which centers the load-more chip under the
        // grid.
        moreParams.gravity = 1;
        panel.addView(loadMoreText, moreParams);

        // Restoring the focused position is posted on the grid so it runs after the new views are
        // attached. It is skipped when the grid is empty.
        if (hasPrimary && resultGrid.getChildCount() > 0) {
            resultGrid.post(
                    new DanmakuLoadTask(panel, resultGrid, primaryIndex, state, navigator));
        }
    }

    /** A child can take the grid's remembered focus only when it exists, shows and is focusable. */
    public static boolean isSelectable(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.isFocusable();
    }

    /**
     * Makes a section title with 24-unit scaled text, centered both ways (gravity 17 is
     * Gravity.CENTER).
     */
    public static TextView createTitleView(Context context, String text) {
        TextView title = TextFactory.createLabel(context, text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleToScreenWidth(context, 24.0F));
        title.setGravity(17);
        return title;
    }
}
