/*
 * Callback that receives a loaded result as an Object, treats it as a List and renders it into the
 * dialog through BrowsePage.renderHistory. Mode 0 builds a new BrowsePage from the constant 1 and
 * the presenter's payload and renders with that. Any other mode renders with the existing
 * presenter. Both paths pass along the same context, dialog and client.
 */
package app.history.ui;

import app.api.ApiClient;

import app.focus.BrowsePage;

import android.content.Context;

import java.util.List;

import app.home2.DetailFocusListener;

import app.image.LoadErrorListener;

public final class ListCallback implements LoadErrorListener {
    public final int mode;
    public final BrowsePage presenter;
    public final Context context;
    public final ClearHistoryDialog dialog;
    public final ApiClient entry;

    public ListCallback(BrowsePage browsePage, Context context, ClearHistoryDialog clearHistoryDialog, ApiClient apiClient, int i) {
        this.mode = i;
        this.presenter = browsePage;
        this.context = context;
        this.dialog = clearHistoryDialog;
        this.entry = apiClient;
    }

    @Override // app.image.LoadErrorListener
    public final void onResult(Object obj) {
        int i = this.mode;
        BrowsePage browsePage = this.presenter;
        switch (i) {
            case 0:
                // A result that is not a List fails here with ClassCastException. A null result
                // passes the cast and reaches renderHistory as null.
                List list = (List) obj;
                // The presenter's payload must be a DetailFocusListener, or this cast throws
                // before anything is rendered.
                BrowsePage browsePage2 = new BrowsePage(1, (DetailFocusListener) browsePage.payload);
                Context context = this.context;
                ClearHistoryDialog clearHistoryDialog = this.dialog;
                ApiClient apiClient = this.entry;
                browsePage2.renderHistory(context, clearHistoryDialog, apiClient, list);
                break;
            default:
                ApiClient apiClient2 = this.entry;
                // The presenter is reused here rather than copied, so any state renderHistory
                // keeps lands on the original BrowsePage.
                List list2 = (List) obj;
                browsePage.renderHistory(this.context, this.dialog, apiClient2, list2);
                break;
        }
    }
}
