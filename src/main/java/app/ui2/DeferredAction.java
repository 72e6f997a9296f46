package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.peldevia.tvbox.MainActivity;

import app.api.ApiClient;
import app.api.RankLoader;
import app.focus.BrowsePage;
import app.focus.ResultHolder;
import app.home.HomePage;
import app.home2.HomeLayout;
import app.image.FocusBoundary;
import app.image.LoadErrorListener;
import app.image.ResultSupplier;
import app.model.ClickAction;
import content.ParsedEntry;
import app.player.PlayerModuleView;
import app.player.SelectionListener;
import app.ranking.RankTab;
import app.ui.CachedBitmap;
import model.CategoryKey;
import ui.ViewUtils;

/**
 * Kinds 1, 3, 4 and 9 load data off the main thread, kind 12 applies a load's result, kinds 2,
 * 5, 6, 8 and 11 move focus at a row's edge, and kind 7 selects an episode page.
 */
public final class DeferredAction implements ResultSupplier, LoadErrorListener, FocusBoundary, SelectionListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredAction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public DeferredAction(int kind, Object first) {
        this(first, null, kind);
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 1: {
                // The channel filter chosen on the page replaces the one built from the config.
                ApiClient api = (ApiClient) first;
                CategoryKey key = (CategoryKey) second;
                return new ResultHolder(api.loadAppConfig().hosts, key, BrowsePage.loadAllPages(api, key));
            }
            case 3: {
                // A row refresh asks the module again instead of reading the cached copy.
                ApiClient api = (ApiClient) first;
                ParsedEntry row = (ParsedEntry) second;
                return new RankLoader(api, row.moduleId, 0).load();
            }
            case 4:
                return ((ApiClient) second).loadAppConfig().pageInfo;
            default: {
                ApiClient api = (ApiClient) first;
                int rankId = ((ClickAction) second).id;
                return api.fetchCached("global_rank_detail:" + rankId, new RankLoader(api, rankId, 0));
            }
        }
    }

    @Override
    public final void onResult(Object result) {
        // Kind 12: the home layout's header categories have loaded.
        new BackKeyHandler((HomeLayout) first, (MainActivity) second, 0).onResult(result);
    }

    @Override
    public final void onSelect(int page) {
        // Kind 7: an episode page chip was chosen.
        PlayerModuleView player = (PlayerModuleView) first;
        player.episodePage = page;
        player.refreshList((Context) second);
    }

    @Override
    public final boolean isAtEdge() {
        switch (kind) {
            case 2: {
                LinearLayout categoryRow = (LinearLayout) first;
                GridLayout grid = (GridLayout) second;
                if (categoryRow.getChildCount() > 0) {
                    categoryRow.getChildAt(0).requestFocus();
                    return true;
                }
                if (grid.getChildCount() > 0) {
                    grid.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 5: {
                // Back to the page's tabs.
                Runnable back = first instanceof RankTab ? ((RankTab) first).focusFallback : ((HomePage) first).refreshAction;
                back.run();
                return true;
            }
            case 6:
                return ViewUtils.requestFirstFocus((View) second);
            case 8: {
                // Down from the source row: the episode page chips, or the episodes without them.
                CachedBitmap pages = (CachedBitmap) second;
                if (pages != null && ViewUtils.requestFirstFocus((View) pages.inner)) {
                    return true;
                }
                return ViewUtils.requestFirstFocus(((PlayerModuleView) first).episodeGrid);
            }
            default: {
                // Up from the action row: the first key of the key grid's last row.
                GridLayout keys = (GridLayout) first;
                int columns = Math.max(1, ((int[]) second)[0]);
                int count = keys.getChildCount();
                if (count == 0) {
                    return false;
                }
                keys.getChildAt((count - 1) / columns * columns).requestFocus();
                return true;
            }
        }
    }
}
