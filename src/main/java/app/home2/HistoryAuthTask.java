/*
 * Deferred page switch on the home layout reached through the presenter. Id 0 opens history and
 * every other id opens auth.
 */
package app.home2;

public final class HistoryAuthTask implements Runnable {
    public final int id;
    public final AuthPresenter tab_id;

    public HistoryAuthTask(AuthPresenter tab_id, int i) {
        id = i;
        this.tab_id = tab_id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                tab_id.home.switchPage("history", true);
                return;
            case 1:
            // Case 1 and unknown ids fall through here; case 2 below reaches the same page.
            default:
                tab_id.home.switchPage("auth", true);
                return;
            case 2:
                tab_id.home.switchPage("auth", true);
        }
    }
}
