/*
 * Success listener for a single panel load. It casts the result to CategoryResult and merges it
 * into the shared PageWindow with applyPage. It then asks BrowsePage.renderResults to draw the
 * panel and body from that window. The order matters: rendering is handed the window only after
 * applyPage has updated it.
 */
package app.focus;

import app.model.CategoryResult;

import app.api.ApiClient;
import app.image.LoadErrorListener;

import android.content.Context;
import android.widget.LinearLayout;

// Applies a loaded page of results and renders the panel.

public final class ResultCallback
        implements LoadErrorListener
{
    public final BrowsePage owner;
    /**
     * Same PageWindow instance that LoadTask reset before the load, so applyPage and renderResults
     * work on that reset window.
     */
    public final PageWindow state;
    public final Context context;
    public final ApiClient holder;
    public final FocusScrollView listener;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;

    public ResultCallback(
            BrowsePage page,
            PageWindow window,
            Context references,
            ApiClient api,
            FocusScrollView focusListener,
            LinearLayout panel,
            LinearLayout body)
    {
        owner = page;
        state = window;

        context = references;
        holder = api;

        listener = focusListener;

        firstLayout = panel;
        secondLayout = body;
    }

    @Override
    public void onResult(Object resultObject)
    {
        PageWindow window = state;

        CategoryResult result =
                (CategoryResult)resultObject;

        window.applyPage(result);

        owner.renderResults(context, holder, listener, firstLayout, window, secondLayout);
    }

}
