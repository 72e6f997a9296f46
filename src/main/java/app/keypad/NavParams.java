package app.keypad;

import app.api.ApiClient;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the navigator needs to re-render the result window or load the next page when focus
 * leaves the rendered cells. The two constructors take the same values in the orders SearchTab
 * passes them for the window move and for the load-more step.
 */
public final class NavParams {
    public final SearchTab tab;
    public final PageState pageState;
    public final Context context;
    public final ApiClient apiClient;
    public final LinearLayout resultsContainer;
    public final TextView statusText;
    public final GridLayout resultsGrid;
    public final AtomicInteger requestCounter;
    public final boolean focusResults;

    public NavParams(SearchTab tab, PageState pageState, Context context, ApiClient apiClient, LinearLayout resultsContainer, TextView statusText, GridLayout resultsGrid, AtomicInteger requestCounter, boolean focusResults) {
        this.tab = tab;
        this.pageState = pageState;
        this.context = context;
        this.apiClient = apiClient;
        this.resultsContainer = resultsContainer;
        this.statusText = statusText;
        this.resultsGrid = resultsGrid;
        this.requestCounter = requestCounter;
        this.focusResults = focusResults;
    }

    public NavParams(SearchTab tab, Context context, ApiClient apiClient, LinearLayout resultsContainer, PageState pageState, TextView statusText, GridLayout resultsGrid, AtomicInteger requestCounter, boolean focusResults) {
        this(tab, pageState, context, apiClient, resultsContainer, statusText, resultsGrid, requestCounter, focusResults);
    }
}
