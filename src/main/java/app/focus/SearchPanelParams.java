/*
 * Holds, in final fields, everything a BrowsePage needs to build or refresh one search results
 * grid: the grid, its container and header, the scroll view, page state, API client and column
 * count.
 */
package app.focus;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api.ApiClient;

public final class SearchPanelParams {
    /**
     * Set from the last constructor argument; the other fields come in the order listed in the
     * constructor.
     */
    public final int columns;
    public final BrowsePage host;
    public final GridLayout grid;
    public final Context context;
    public final ApiClient listener;
    public final ScrollView scrollView;
    public final LinearLayout container;
    public final PageWindow state;
    public final LinearLayout header;

    public SearchPanelParams(BrowsePage owner, GridLayout grid, Context context, ApiClient apiClient, ScrollView scrollView, LinearLayout container, PageWindow state, LinearLayout header, int columns) {
        this.columns = columns;
        this.host = owner;
        this.grid = grid;
        this.context = context;
        this.listener = apiClient;
        this.scrollView = scrollView;
        this.container = container;
        this.state = state;
        this.header = header;
    }
}
