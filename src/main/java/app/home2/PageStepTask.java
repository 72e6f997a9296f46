/*
 * Deferred call that passes a page-derived value to the home layout's direction-key handler.
 */
package app.home2;

public final class PageStepTask implements Runnable {
    public final int id;
    public final int page;
    public final HomeLayout tab_id;

    /**
     * The constructor takes the page before the id, the reverse of the field order.
     */
    public PageStepTask(HomeLayout tab_id, int i, int i2) {
        this.id = i2;
        this.tab_id = tab_id;
        this.page = i;
    }

    @Override
    public final void run() {
        // Every id makes the same call, so the id does not change behaviour. Example: page 2 calls
        // handleDirectionKey(3).
        switch (id) {
            case 0:
                tab_id.handleDirectionKey(page + 1);
                return;
            case 1:
                tab_id.handleDirectionKey(page + 1);
                return;
            default:
                tab_id.handleDirectionKey(page + 1);
        }
    }
}
