/*
 * LoadErrorListener whose onResult treats the delivered object as a FavoriteResult and forwards it
 * to TabPageFactory.buildFavoriteContent, together with the stored context, panel and client. Both
 * constructors lead to the same call; the mode they set does not change what happens.
 */
package app.focus2;

import android.content.Context;

import app.api.ApiClient;
import app.image.LoadErrorListener;
import app.model.FavoriteResult;

public final class ResultHandler implements LoadErrorListener {
    public final FavoritePanel item;
    public final ApiClient client;
    public final Context context;
    public final int mode;

    public ResultHandler(TabPageFactory lifecycleObserver, Context context2, FavoritePanel item2, ApiClient client2) {
        this.mode = 1;
        this.context = context2;
        this.item = item2;
        this.client = client2;
    }

    public ResultHandler(Context context2, FavoritePanel item2, ApiClient client2) {
        this.mode = 0;
        this.context = context2;
        this.item = item2;
        this.client = client2;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                // The cast throws a ClassCastException if anything other than a FavoriteResult is
                // delivered, while null passes through to buildFavoriteContent.
                TabPageFactory.buildFavoriteContent(this.context, this.item, this.client, (FavoriteResult) obj);
                return;
            default:
                TabPageFactory.buildFavoriteContent(this.context, this.item, this.client, (FavoriteResult) obj);
                return;
        }
    }
}
