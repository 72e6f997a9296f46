package app.home2;

import app.api.AuthException;
import app.api.PermissionDeniedException;
import app.audio.ReleaseSignal;
import app.catalog.PlayerBridge;

/**
 * Posted back to the main thread once a background request failed or a release finished; kind says
 * which: 0 the backend wants a login, 1 the account may not play this, 13 an audio track of the
 * bridge's player was released.
 */
public final class PresenterTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public PresenterTask(AuthPresenter presenter, AuthException error, int kind) {
        this.kind = kind;
        this.target = presenter;
        this.payload = error;
    }

    public PresenterTask(AuthPresenter presenter, PermissionDeniedException error, int kind) {
        this.kind = kind;
        this.target = presenter;
        this.payload = error;
    }

    public PresenterTask(PlayerBridge bridge, ReleaseSignal signal, int kind) {
        this.kind = kind;
        this.target = bridge;
        this.payload = signal;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Like UiActionTask kind 24: a login failure always leads to the auth page.
                ((AuthPresenter) this.target).home.switchPage("auth", true);
                return;
            case 1:
                // The permission message comes from the backend, so it is shown as it is.
                HomeLayout.showError(((AuthPresenter) this.target).home, (PermissionDeniedException) this.payload);
                return;
            default:
                // Runs on the bridge's own thread, so whoever waits there for the release goes on.
                ((ReleaseSignal) this.payload).open();
        }
    }
}
