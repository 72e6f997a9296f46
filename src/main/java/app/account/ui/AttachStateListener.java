/*
 * Ties an auth panel's login session to its view's window attachment. Attaching requests a session
 * when the options ask for auto-start and none is held. Detaching stops the expiry timer, drops
 * the session and cancels it from a new thread.
 */
package app.account.ui;

import android.content.Context;
import android.view.View;

import app.api.ApiClient;
import app.model.AuthInfo;
import app.model.PlaybackEvent;
import app.ui.UiActionTask;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final AuthPanel owner;
    public final Context context;
    public final ApiClient repository;
    public final AuthInfo options;

    public AttachStateListener(AuthPanel owner, Context context, ApiClient repository, AuthInfo options) {
        this.owner = owner;
        this.context = context;
        this.repository = repository;
        this.options = options;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        AuthPanel panel = this.owner;
        panel.getClass();
        AuthInfo currentOptions = this.options;
        // A session is requested only when none is held, so attaching again does not request a
        // second one.
        if (currentOptions.autoStart && panel.session == null) {
            panel.requestSession(this.context, this.repository, currentOptions, true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        AuthPanel panel = this.owner;
        // The session is captured before the field is cleared so it can still be cancelled. A null
        // or blank id is not cancelled.
        PlaybackEvent oldSession = panel.session;
        panel.stopExpiryTimer();
        panel.session = null;
        if (oldSession != null && oldSession.sessionId != null && !oldSession.sessionId.trim().isEmpty()) {
            new Thread(
                    new UiActionTask(this.repository, oldSession.sessionId, 12),
                    "sunshine-auth-session-cancel"
            ).start();
        }
    }
}
