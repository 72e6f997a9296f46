/*
 * Deferred page switch on the home layout reached through the presenter. Id 0 opens the live page
 * and every other id opens auth.
 */
package app.home2;

public final class LiveAuthTask implements Runnable {
    public final int id;
    public final AuthPresenter tab_id;

    public LiveAuthTask(AuthPresenter tab_id, int i) {
        id = i;
        this.tab_id = tab_id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                tab_id.home.switchPage("live", true);
                return;
            default:
                tab_id.home.switchPage("auth", true);
        }
    }
}
