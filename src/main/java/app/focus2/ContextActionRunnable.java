/*
 * Runnable that reloads a favourites panel by passing its stored context, panel and client to
 * TabPageFactory.loadFavorites. ActionClickListener hands it to runFavoriteTask together with the
 * clear runnable.
 */
package app.focus2;

import android.content.Context;

import app.api.ApiClient;

public final class ContextActionRunnable implements Runnable {
    public final FavoritePanel item;
    public final ApiClient client;
    public final Context context;
    public final int mode;

    /**
     * Only holds references; nothing is loaded until run is called, on whichever thread the caller
     * uses.
     */
    public ContextActionRunnable(Context context2, FavoritePanel item2, ApiClient client2, int mode2) {
        this.mode = mode2;
        this.context = context2;
        this.item = item2;
        this.client = client2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Context context2 = this.context;
                FavoritePanel item2 = this.item;
                ApiClient client2 = this.client;
                TabPageFactory.loadFavorites(context2, item2, client2);
                return;
            default:
                Context context3 = this.context;
                FavoritePanel item3 = this.item;
                ApiClient client3 = this.client;
                TabPageFactory.loadFavorites(context3, item3, client3);
                return;
        }
    }
}
