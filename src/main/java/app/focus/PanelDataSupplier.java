/*
 * Produces category data for a PageWindow when run: mode 0 fetches the single page at
 * state.nextPage, and any other mode fetches every page through BrowsePage.loadAllPages, both
 * using state.loader as the CategoryKey.
 */
package app.focus;

import app.api.ApiClient;
import app.image.ResultSupplier;
import model.CategoryKey;

public final class PanelDataSupplier implements ResultSupplier {
    public final int mode;
    public final ApiClient listener;
    public final PageWindow state;

    public PanelDataSupplier(
            final ApiClient listener,
            final PageWindow state,
            final int mode
    ) {
        this.mode = mode;
        this.listener = listener;
        this.state = state;
    }

    @Override
    public final Object run() {
        switch (mode) {
            case 0: {
                final PageWindow state = this.state;
                return listener.fetchCategory((CategoryKey) state.loader, state.nextPage);
            }
            default:
                return BrowsePage.loadAllPages(listener, (CategoryKey) this.state.loader);
        }
    }
}
