package app.ui2;

import app.api.ApiClient;
import app.image.LoadErrorListener;
import app.model.LiveList;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import player.live.ContainerView;
import player.live.LiveModuleView;

/**
 * Fills a page container once its content has loaded. Kind 2 is the live entry tab: the loaded
 * channel list replaces the loading status with the live module.
 */
public final class ContentLoader implements LoadErrorListener {
    public final ViewGroup container;
    public final Context context;
    public final ApiClient api;
    public final int kind;

    public ContentLoader(ViewGroup container, Context context, ApiClient api, int kind) {
        this.container = container;
        this.context = context;
        this.api = api;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        // The loading status goes first, so the module is the container's only child.
        container.removeAllViews();
        LiveModuleView live = new LiveModuleView(context, api, (LiveList) result);
        // The exit task went to the page's container, built before the list had loaded.
        live.onResult(((ContainerView) container).listener);
        container.addView(live, new FrameLayout.LayoutParams(-1, -1));
        // The page took focus while only its loading status showed, so the module now picks its
        // own focus (the channel list while the panel is open), as BrowsePage's panel does.
        live.post(live::isRefreshing);
    }
}
