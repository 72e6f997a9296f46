/*
 * Runnable with two jobs chosen by which constructor built it. The BrowsePage constructor (mode 0)
 * starts a module load for the first panel, and the SearchTab constructor (mode 1) resets search
 * state and launches a background search thread. Both constructors store their arguments in the
 * same loosely typed fields, and run casts them back according to mode. For browsing, a section
 * matched by a fixed name rebuilds the categories through LoadCallback and LoadFailedTask. Other
 * sections reset the PageWindow and load one panel through PanelDataSupplier, ResultCallback and
 * ErrorMessageTask.
 */
package app.focus;

import model.CategoryKey;
import model.FilterGroup;

import app.api.ApiClient;
import app.home2.ItemPresenter;
import app.image.TvUtils;
import app.keypad.PageLoadRunnable;
import app.keypad.PageState;
import app.keypad.SearchEditText;
import app.keypad.SearchTab;
import app.layout.LayoutFactory;
import app.ui2.BackKeyHandler;
import ui.ViewUtils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

// Mode 0 loads a browse-page panel, mode 1 starts a search request.

public final class LoadTask implements Runnable
{
    /**
     * 0 from the browse constructor, 1 from the search constructor; run tests only for 1, so any
     * other value takes the browse path.
     */
    public final int mode;

    public final Context context;

    public final ApiClient owner;

    public final ItemPresenter source;

    public final ViewGroup grid;

    /**
     * Holds the AtomicInteger generation counter in mode 1 and the KeyAwareLayout in mode 0; the
     * other Object fields are reused the same way, so casts in run must match the constructor
     * used.
     */
    public final Object counter;

    public final Object state;

    public final Object flags;

    public final Object query;

    public final Object views;

    /**
     * Typed Serializable because it holds either a StringBuilder (mode 1) or a LinearLayout array
     * (mode 0), and both are Serializable.
     */
    public final Serializable buffer;

    public LoadTask(
            SearchTab page,
            Context references,
            ApiClient api,
            LinearLayout pageLayout,
            StringBuilder builder,
            SearchEditText searchInput,
            GridLayout resultGrid,
            AtomicInteger generation,
            PageState pageState,
            boolean[] initialLoad)
    {
        mode = 1;

        source = page;
        context = references;
        owner = api;

        views = pageLayout;
        buffer = builder;
        grid = resultGrid;

        this.query = searchInput;
        counter = generation;
        state = pageState;
        flags = initialLoad;
    }

    public LoadTask(
            BrowsePage page,
            LinearLayout[] lists,
            FilterGroup section,
            Context references,
            ApiClient api,
            FocusScrollView focusScrollView,
            KeyAwareLayout key,
            CategoryKey[] keys,
            PageWindow window,
            LinearLayout[] containers)
    {
        mode = 0;

        source = page;
        views = lists;
        query = section;
        context = references;
        owner = api;

        grid = focusScrollView;
        counter = key;
        state = keys;
        flags = window;
        buffer = containers;
    }

    @Override
    public void run()
    {
        CategoryKey[] keys;
        PageWindow window;
        LinearLayout[] containers;
        FilterGroup section;

        // Search mode returns before the browse casts, which would fail on the search
        // constructor's field types.
        if(mode == 1)
        {
            searchTaskRun();
            return;
        }

        BrowsePage page = (BrowsePage)source;

        LinearLayout[] lists =
                (LinearLayout[])views;

        section = (FilterGroup)query;

        Context references = context;
        ApiClient api = owner;

        FocusScrollView focusScrollView =
                (FocusScrollView)grid;

        KeyAwareLayout key = (KeyAwareLayout)counter;

        keys = (CategoryKey[])state;

        window = (PageWindow)flags;

        containers =
                (LinearLayout[])buffer;

        // Nothing is loaded when the first list slot is null; only index 0 of lists, keys and
        // containers is used.
        if(lists[0] != null)
        {
            // Exact-name match; this section rebuilds the categories through buildCategories
            // instead of loading a single panel.
            if("\u9891\u9053".equals(section.name))
            {
                CategoryKey key1 = keys[0];

                // The status replaces the rows and the picked chip with them: once they are built
                // again, the page's first chip takes the focus.
                key.needsFocus = true;
                TvUtils.showStatus(references, key, "\u52A0\u8F7D\u4E2D");

                // BackKeyHandler mode 1 is the loader, built with keys[0]; on success LoadCallback
                // mode 0 calls buildCategories, and on failure LoadFailedTask shows its text in
                // the same panel.
                TvUtils.startModuleLoad(
                        key,
                        new BackKeyHandler(
                                api,
                                key1,
                                1),
                        new LoadCallback(
                                page,
                                references,
                                api,
                                focusScrollView,
                                key,
                                0),
                        new LoadFailedTask(references, key, 0)
                );

                return;
            }

            // Reset happens before the load starts, so the window is keyed to keys[0] when
            // ResultCallback later applies the result.
            window.reset(keys[0]);

            LinearLayout panelLayout = lists[0];

            LinearLayout body = containers[0];

            // The loading status is shown only when the panel has no grid yet, so an existing grid
            // is not replaced while new data loads.
            if(BrowsePage.findGrid(panelLayout) == null)
                TvUtils.showStatus(references, panelLayout, "\u52A0\u8F7D\u4E2D");

            // On success ResultCallback applies the page to the window and renders into
            // panelLayout and body; on failure ErrorMessageTask mode 0 shows its default-branch
            // text in the panel.
            TvUtils.startModuleLoad(
                    panelLayout,
                    new PanelDataSupplier(
                            api,
                            window,
                            1),
                    new ResultCallback(
                            page,
                            window,
                            references,
                            api,
                            focusScrollView,
                            panelLayout,
                            body),
                    new ErrorMessageTask(references, panelLayout, 0)
            );
        }
    }

    /**
     * Resets state and builds the placeholder UI on the calling thread, then hands the fetch to a
     * new thread that carries this run's generation number.
     */
    private void searchTaskRun()
    {
        SearchTab page = (SearchTab)source;

        LinearLayout outer =
                (LinearLayout)views;

        SearchEditText searchInput =
                (SearchEditText)query;

        GridLayout resultGrid =
                (GridLayout)grid;

        AtomicInteger generation =
                (AtomicInteger)counter;

        PageState pageState =
                (PageState)state;

        boolean[] initialLoad =
                (boolean[])flags;

        Context references = context;
        ApiClient api = owner;

        StringBuilder builder =
                (StringBuilder)buffer;

        String keyword = builder.toString();

        // Copied now, so the thread gets the flag's value at this moment, not any later change to
        // the array.
        boolean first = initialLoad[0];

        if(keyword == null)
            keyword = "";

        // incrementAndGet gives each call its own number: a counter at 0 yields 1 for the first
        // search and 2 for the next, and both run and the counter itself go to the thread.
        int run =
                generation.incrementAndGet();

        // The window restarts at 0 with no selection (-1), nothing loading and hasMore true;
        // isQueryPrefix is true only for a blank or whitespace-only keyword.
        pageState.query = keyword;
        pageState.items.clear();
        pageState.isQueryPrefix = pageState.query.trim().isEmpty();
        pageState.pageSize = 1;
        pageState.windowStart = 0;
        pageState.loading = false;
        pageState.hasMore = true;
        pageState.selectedIndex = -1;

        // Both calls run before removeAllViews, while the old children are still attached to
        // outer.
        SearchTab.resetResultState(outer);
        SearchTab.refocusIfInside(outer);

        outer.removeAllViews();

        // A keyword that is empty or only spaces selects the first title; any other text selects
        // the second.
        String title =
                keyword.trim().isEmpty()
                ? "\u672C\u5468\u70ED\u95E8"
                : "\u641C\u7D22\u7ED3\u679C";

        // -1 is MATCH_PARENT, so the title spans the width; its height is 52 passed through
        // scaleToScreenWidth.
        outer.addView(
                SearchTab.createTitleView(references, title),
                new LinearLayout.LayoutParams(
                        -1,
                        ViewUtils.scaleToScreenWidth(references, 52.0F)));

        LinearLayout placeholderRow =
                new LinearLayout(references);

        // 1 is LinearLayout.VERTICAL.
        placeholderRow.setOrientation(1);

        TvUtils.showStatus(references, placeholderRow, "\u52A0\u8F7D\u4E2D");

        // Screen height minus 68, floored at 360 below: a 1080-pixel screen gives 1012, a
        // 400-pixel one gives 360, and the result is then passed through scaleToScreenWidth.
        int height =
                references.getResources()
                        .getDisplayMetrics()
                        .heightPixels - 68;

        outer.addView(
                placeholderRow,
                new LinearLayout.LayoutParams(
                        -1,
                        ViewUtils.scaleToScreenWidth(
                                references,
                                Math.max(360, height))));

        // Results are fetched off the UI thread; the generation number discards stale runs.
        new Thread(
                new PageLoadRunnable(
                        page,
                        first,
                        api,
                        keyword,
                        outer,
                        generation,
                        run,
                        pageState,
                        references,
                        searchInput,
                        resultGrid),
                LayoutFactory.concat(
                        "sunshine-search-",
                        run)
        ).start();
    }
}
