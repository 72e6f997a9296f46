/*
 * A click listener with two jobs chosen by constructor. Mode 0 retries loading the module: it
 * shows a loading status, then starts a CatalogLoader with callbacks for success and failure. Mode
 * 1 acts on the audio track in a one-slot array and passes the resulting action and a
 * HistoryAction to BrowsePage.runHistoryAction. Both constructors take a BrowsePage, which is
 * stored as an ItemPresenter and cast back in onClick.
 */
package app.focus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.api.ApiClient;
import app.api.CatalogLoader;
import app.history.ui.ClearHistoryDialog;
import app.history.ui.HistoryAction;
import app.home2.ItemPresenter;
import app.image.TvUtils;
import app.model.AudioTrackInfo;
import app.ui.UiActionTask;

public final class SearchClickListener implements View.OnClickListener {
    public final int mode;
    public final ItemPresenter host;
    public final Context context;
    public final ApiClient listener;
    public final Object items;
    public final ViewGroup viewGroup;

    public SearchClickListener(final BrowsePage host, final Context context, final ApiClient listener, final FocusScrollView items, final KeyAwareLayout viewGroup) {
        mode = 0;
        this.host = host;
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.viewGroup = viewGroup;
    }

    public SearchClickListener(final BrowsePage host, final AudioTrackInfo[] items, final Context context, final ClearHistoryDialog viewGroup, final ApiClient listener) {
        mode = 1;
        this.host = host;
        this.items = items;
        this.context = context;
        this.viewGroup = viewGroup;
        this.listener = listener;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                // The casts rely on mode 0 having been set by the first constructor.
                BrowsePage host = (BrowsePage) this.host;
                FocusScrollView items = (FocusScrollView) this.items;
                KeyAwareLayout viewGroup = (KeyAwareLayout) this.viewGroup;
                Context context = this.context;

                // The loading status is shown before the load starts. It replaces the focused
                // retry chip: once the page is built again, its first chip takes the focus.
                viewGroup.needsFocus = true;
                TvUtils.showStatus(context, viewGroup, "加载中");
                ApiClient listener = this.listener;
                // The same listener, items and view group are handed to the success callback so it
                // can rebuild the page.
                TvUtils.startModuleLoad(viewGroup, new CatalogLoader(listener, 1), new LoadCallback(host, context, listener, items, viewGroup, 1), new LoadFailedTask(context, viewGroup, 1));
                return;
            }
            default: {
                BrowsePage host = (BrowsePage) this.host;
                AudioTrackInfo[] items = (AudioTrackInfo[]) this.items;
                ClearHistoryDialog viewGroup = (ClearHistoryDialog) this.viewGroup;
                // The array slot is read at click time; an empty slot makes the click do nothing.
                AudioTrackInfo track = items[0];
                if (track != null) {
                    ApiClient listener = this.listener;
                    // The 16 is passed unchanged to UiActionTask with the listener and track.
                    UiActionTask action = new UiActionTask(listener, track, 16);
                    Context context = this.context;
                    BrowsePage.runHistoryAction(context, viewGroup, action, new HistoryAction(host, context, viewGroup, listener, 1));
                }
            }
        }
    }
}
