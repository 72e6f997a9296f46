/*
 * Starts loading an item's detail page ahead of time when its poster card gains focus.
 */
package app.home2;

import app.model.SearchItem;
import app.api.ApiClient;
import app.api.DeferredCall;
import app.image.ImageStateListener;
import app.image.PosterCardView;

import com.peldevia.tvbox.R;

/** Prewarms the detail page of a focused poster card on a background thread. */
public final class DetailFocusListener implements ImageStateListener {
    public final HomeLayout host;

    public DetailFocusListener(HomeLayout host) {
        this.host = host;
    }

    @Override
    public void onItemFocused(PosterCardView item) {
        SearchItem details = item.getVodItem();
        // Items without a title, or whose title is only whitespace, are skipped, so no thread is
        // started for them.
        if (details != null && details.title != null && !details.title.trim().isEmpty()) {
            ApiClient service = host.apiClient;
            // Only a tag that is exactly Boolean.TRUE counts as already fetched; a missing or
            // non-Boolean tag reads as false.
            boolean fetched = Boolean.TRUE.equals(item.getTag(R.id.search_fetched));
            String title = details.title.trim();
            if (!title.isEmpty()) {
                // Each qualifying focus event starts a fresh thread, so moving quickly across
                // cards runs several prewarms at once.
                new Thread(new DeferredCall(service, title, fetched, 0), "sunshine-detail-prewarm").start();
            }
        }
    }
}
