/*
 * Runnable that carries out history work for a BrowsePage, using a ClearHistoryDialog and an
 * ApiClient, with its behaviour chosen by mode. Mode 0 passes BrowsePage.runHistoryAction a
 * ClearRequestRunnable built on the client and a new mode-2 HistoryAction. Modes 1 and 2 both
 * reload the history through loadInitial.
 */
package app.history.ui;

import app.api.ApiClient;

import app.focus.BrowsePage;

import android.content.Context;

import app.focus2.ClearRequestRunnable;

import java.util.Objects;

public final class HistoryAction implements Runnable {
    public final int mode;
    public final BrowsePage presenter;
    public final Context context;
    public final ClearHistoryDialog dialog;
    public final ApiClient entry;

    public HistoryAction(BrowsePage browsePage, Context context, ClearHistoryDialog clearHistoryDialog, ApiClient apiClient, int i) {
        this.mode = i;
        this.presenter = browsePage;
        this.context = context;
        this.dialog = clearHistoryDialog;
        this.entry = apiClient;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        BrowsePage browsePage = this.presenter;
        switch (i) {
            case 0:
                ApiClient apiClient = this.entry;
                // A null client makes mode 0 throw a NullPointerException here, before
                // runHistoryAction is reached.
                Objects.requireNonNull(apiClient);
                // The follow-up runnable copies this object's presenter, context, dialog and
                // client, changing only the mode to 2.
                BrowsePage.runHistoryAction(this.context, this.dialog, new ClearRequestRunnable(apiClient, 1), new HistoryAction(browsePage, this.context, this.dialog, apiClient, 2));
                break;
            case 1:
                ClearHistoryDialog clearHistoryDialog = this.dialog;
                browsePage.loadInitial(this.context, clearHistoryDialog, this.entry);
                break;
            // Any mode other than 0 or 1, including 2, takes this same reload path.
            default:
                ClearHistoryDialog clearHistoryDialog2 = this.dialog;
                browsePage.loadInitial(this.context, clearHistoryDialog2, this.entry);
                break;
        }
    }
}
