package app.ui2;

import android.content.Context;
import android.view.View;

import com.peldevia.tvbox.MainActivity;

import app.home2.HomeLayout;
import app.image.FocusBoundary;
import app.image.LoadErrorListener;
import app.player.PlayerModuleView;
import app.player.SelectionListener;
import app.ranking.RankTab;
import app.ui.CachedBitmap;
import ui.ViewUtils;

/**
 * The roles BackKeyHandler doesn't hold in this form: kind 12 applies a load's result, kinds 5, 6
 * and 8 move focus at a row's edge, and kind 7 selects an episode page.
 */
public final class DeferredAction implements LoadErrorListener, FocusBoundary, SelectionListener {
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
            case 5:
                // Back to the rank page's tabs.
                ((RankTab) first).focusFallback.run();
                return true;
            case 6:
                return ViewUtils.requestFirstFocus((View) second);
            default: {
                // Down from the source row: the episode page chips, or the episodes without them.
                CachedBitmap pages = (CachedBitmap) second;
                if (pages != null && ViewUtils.requestFirstFocus((View) pages.inner)) {
                    return true;
                }
                return ViewUtils.requestFirstFocus(((PlayerModuleView) first).episodeGrid);
            }
        }
    }
}
