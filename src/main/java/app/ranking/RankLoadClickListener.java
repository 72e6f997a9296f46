/*
 * Handles a click on one global-chart card by replacing the container's contents with that card's
 * section. A card whose id is not positive is drawn at once from the title and items it already
 * holds. Otherwise a loading status is shown and a background load keyed by the id starts, with
 * success and error handlers bound to the same container and scroll view.
 */
package app.ranking;

import com.peldevia.tvbox.R;
import app.api.ApiClient;
import app.image.TvUtils;
import app.media.KeyEventArgs;
import app.model.ClickAction;
import app.model.RankKey;
import app.playback.BackgroundTask;
import app.ui2.BackKeyHandler;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class RankLoadClickListener implements View.OnClickListener {
    public final RankTab owner;
    public final Context context;
    public final ApiClient loader;
    public final ScrollView scrollView;
    public final LinearLayout container;
    public final ClickAction section;

    public RankLoadClickListener(RankTab owner, Context context, ApiClient loader, ScrollView scrollView, LinearLayout container, ClickAction section) {
        this.owner = owner;
        this.context = context;
        this.loader = loader;
        this.scrollView = scrollView;
        this.container = container;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        // An id of zero or below makes no request. The card's own items fill the container as a
        // single poster grid, capped at 48 by populateSection.
        if (section.id <= 0) {
            RankTab.populateSection(context, container, section.title, section.items);
            // The full chart is now gone from the container, so this flag makes
            // RankContentView.isActive rebuild it from the stored page the next time the view is
            // activated.
            scrollView.setTag(R.id.ranking_refresh_pending, Boolean.TRUE);
            return;
        }

        // The old content is cleared before the status text is added, so only the status shows
        // until the load finishes.
        container.removeAllViews();
        TvUtils.showStatus(context, container, "加载中");

        BackKeyHandler task = new BackKeyHandler(loader, new RankKey(section.id), 9);
        KeyEventArgs success = new KeyEventArgs(owner, context, container, section, scrollView);
        BackgroundTask error = new BackgroundTask(context, container, scrollView, 10);

        TvUtils.startModuleLoad(container, task, success, error);
    }
}
