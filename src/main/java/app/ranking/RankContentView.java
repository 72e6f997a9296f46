/*
 * Wraps the global chart's scroll view and, when activated, redraws the chart if a refresh was
 * flagged. RankLoadClickListener sets the ranking_refresh_pending tag after it replaces the chart
 * with a single section. renderRankGroups clears that tag and stores the page it drew under the
 * page tag. This view reads both tags to rebuild the full chart from that stored page.
 */
package app.ranking;

import com.peldevia.tvbox.R;
import app.api.ApiClient;
import app.home2.Activatable;
import app.image.TvUtils;
import app.model.CatalogPage;
import ui.ViewUtils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class RankContentView extends FrameLayout implements Activatable {
    public final RankTab owner;
    public final ApiClient loader;
    public final ScrollView scrollView;
    public final LinearLayout container;

    public RankContentView(RankTab owner, Context context, ApiClient loader, ScrollView scrollView, LinearLayout container) {
        super(context);
        this.owner = owner;
        this.loader = loader;
        this.scrollView = scrollView;
        this.container = container;
        addView(scrollView, new LayoutParams(-1, -1));
    }

    @Override
    public boolean isActive() {
        // Any tag other than Boolean.TRUE, including no tag at all, counts as no pending refresh.
        // In that case the view is left untouched and the method returns false.
        if (!Boolean.TRUE.equals(scrollView.getTag(R.id.ranking_refresh_pending))) return false;
        // The flag is cleared before redrawing, so a second activation without a new section click
        // does nothing.
        scrollView.setTag(R.id.ranking_refresh_pending, Boolean.FALSE);

        Object page = scrollView.getTag(R.id.ranking_refresh_pending_page);
        if (page instanceof CatalogPage) {
            // Data is already loaded; just redraw.
            Context ctx = getContext();
            LinearLayout c = container;
            CatalogPage catalogPage = (CatalogPage) page;
            owner.renderRankGroups(ctx, loader, scrollView, c, catalogPage);
            // Focus goes into the rebuilt content because removeAllViews inside renderRankGroups
            // dropped the view that held it.
            ViewUtils.requestFirstFocus(c);
        } else {
            // No page was stored, so show the failure message.
            container.removeAllViews();
            TvUtils.showStatus(getContext(), container, "加载失败");
        }
        return true;
    }
}
