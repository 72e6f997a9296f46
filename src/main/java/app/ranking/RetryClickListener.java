/*
 * Reloads a period ranking into its container when the retry button is clicked, passing the stored
 * index to RankTab.loadRanking as the period.
 */
package app.ranking;

import app.api.ApiClient;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class RetryClickListener 
        implements View.OnClickListener {

    public final int mode;
    public final RankTab owner;
    public final Context context;
    public final ApiClient loader;
    public final LinearLayout container;
    public final int index;

    public RetryClickListener(RankTab owner, Context context, ApiClient loader, LinearLayout container, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.loader = loader;
        this.container = container;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // renderVideoList creates this listener with the period as index and mode 0. Every mode
        // branch makes the same call, so mode does not change the outcome.
        int retryPeriod = index;
        if (mode == 0) {
            owner.loadRanking(context, loader, container, retryPeriod);
        } else if (mode == 1) {
            owner.loadRanking(context, loader, container, retryPeriod);
        } else {
            owner.loadRanking(context, loader, container, retryPeriod);
        }
    }
}
