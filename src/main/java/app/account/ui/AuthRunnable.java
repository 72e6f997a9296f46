/*
 * Timer callback for the login panel, chosen by kind. Kind 0 hands the countdown tick to the
 * panel. Any other kind checks the current session. It does nothing once the session is gone or
 * the status view has left the window. Past the deadline it reports expiry as a status-3 snapshot.
 * Before the deadline it either reschedules the check or starts one background status query, gated
 * by the panel's expiryStopped flag.
 */
package app.account.ui;

import android.content.Context;
import android.view.View;

import app.api.ApiClient;

import app.model.AuthInfo;

import model.PlaySnapshot;

import app.model.PlaybackEvent;

public final class AuthRunnable implements Runnable {
    public final int kind;
    public final AuthPanel owner;
    public final Context context;
    public final ApiClient client;
    public final AuthInfo config;

    public AuthRunnable(AuthPanel owner, Context context, ApiClient client, AuthInfo authInfo, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.client = client;
        this.config = authInfo;
    }

    @Override
    public final void run() {
        AuthPanel panel = this.owner;
        switch (this.kind) {
            case 0:
                panel.tickCountdown(this.context, this.client, this.config);
                return;
            default:
                PlaybackEvent task = panel.session;
                if (task != null) {
                    long expirationTime = task.expiresAt;
                    View statusText = panel.statusText;
                    if (statusText != null) {
                        if (statusText.isAttachedToWindow()) {
                            Context context = this.context;
                            ApiClient apiClient = this.client;
                            AuthInfo authInfo = this.config;
                            // A non-positive expiresAt means no deadline. Example: expiresAt 1000
                            // with the clock at 1500 takes the expired branch, while expiresAt 0
                            // never does.
                            if (expirationTime <= 0 || System.currentTimeMillis() < expirationTime) {
                                if (panel.expiryStopped) {
                                    panel.scheduleExpiry(task);
                                } else {
                                    // Set before the thread starts. While it stays true, later
                                    // runs only reschedule and never start a second status query.
                                    panel.expiryStopped = true;
                                    new Thread(new LoginSessionTask(panel, apiClient, task, context, authInfo), "sunshine-auth-session-status").start();
                                }
                            } else {
                                int status = 3;
                                String code = task.deviceCode;
                                String detail = "";
                                String message = authInfo.expiredMessage;
                                // An empty configured message falls back to a built-in text.
                                if (message.isEmpty()) {
                                    message = "登录码已过期";
                                }
                                panel.onSessionUpdate(context, apiClient, authInfo, new PlaySnapshot(status, code, detail, message));
                            }
                        }
                    }
                }
                return;
        }
    }
}
