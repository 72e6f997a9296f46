/*
 * Click handler whose behaviour is chosen by id. Id 0 loads the catalog in the background and
 * returns the result to the home layout; any other id opens the profile page.
 */
package app.home2;

import app.api.ApiClient;
import app.api.CatalogLoader;
import app.playback.BackgroundTask;
import app.playback.ThreadExecutor;

import android.view.View;

import java.util.Objects;

public final class ClickAction implements View.OnClickListener {
    public final int id;
    public final HomeLayout tab_id;

    public ClickAction(HomeLayout homeLayout, int i) {
        this.id = i;
        this.tab_id = homeLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0:
                HomeLayout home = tab_id;
                ApiClient service = home.apiClient;
                // Fails fast with a NullPointerException when the home layout has no API client
                // yet.
                Objects.requireNonNull(service);
                CatalogLoader homeTask = new CatalogLoader(service, 9);
                ThreadExecutor task = home.executor;
                // Mode 0 posts each callback onto the home layout's view queue, so the loader's
                // results are handled on the UI thread.
                HandlerExecutor handler = new HandlerExecutor(0, home);
                AuthPresenter controller = new AuthPresenter(home, 2);

                // Without an executor the click does nothing; the loader, executor and presenter
                // built above are simply dropped.
                if (task != null) {
                    BackgroundTask backgroundTask = new BackgroundTask(
                            homeTask,
                            handler,
                            controller,
                            11
                    );
                    task.execute(backgroundTask);
                }
                return;
            default:
                tab_id.switchPage("profile", true);
        }
    }
}
