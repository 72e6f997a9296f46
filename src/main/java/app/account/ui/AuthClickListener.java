/*
 * Handles the two buttons of the device-code login panel, chosen by kind. Kind 0 asks the panel
 * for a new session, but only when the config allows requests. Any other kind cancels. It stops
 * the panel's expiry and refresh timers and drops the session and its flags. It then hands the
 * session id to a UiActionTask on a background thread and puts the QR area, labels and buttons
 * back in their idle state.
 */
package app.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;

import app.ui.UiActionTask;

import app.model.AuthInfo;

import app.model.PlaybackEvent;

public final class AuthClickListener implements View.OnClickListener {
    public final int kind;
    public final AuthPanel owner;
    public final Context context;
    public final ApiClient client;
    public final AuthInfo config;

    public AuthClickListener(AuthPanel owner, Context context, ApiClient client, AuthInfo authInfo, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.client = client;
        this.config = authInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AuthInfo authInfo = this.config;
                if (authInfo.allowRequest) {
                    this.owner.requestSession(this.context, this.client, authInfo, true);
                    return;
                }
                return;
            default:
                AuthPanel panel = this.owner;
                // Read before the field is cleared below, so the id is still at hand after the
                // panel state is reset.
                PlaybackEvent task = panel.session;
                panel.stopExpiryTimer();
                panel.stopRefreshTimer();
                // With the session null, an AuthRunnable session check that is already queued
                // finds nothing to act on and returns.
                panel.session = null;
                panel.refreshQueued = false;
                panel.forceRefresh = false;
                if (task != null) {
                    String sessionId = task.sessionId;
                    // Missing or blank ids are skipped. The call runs on its own thread so the
                    // click handler does not wait on the client.
                    if (sessionId != null && !sessionId.trim().isEmpty()) {
                        new Thread(new UiActionTask(this.client, sessionId, 12), "sunshine-auth-session-cancel").start();
                    }
                }
                ImageView qrImage = panel.qrImage;
                if (qrImage != null) {
                    qrImage.setImageBitmap(null);
                }
                TextView qrLabel = panel.qrLabel;
                if (qrLabel != null) {
                    String label;
                    if (this.config.generateCode) {
                        label = "生成登录码";
                    } else {
                        label = "使用设备码登录";
                    }
                    qrLabel.setText(label);
                    panel.qrLabel.setVisibility(0);
                }
                // An empty code clears the device-code text left over from the dropped session.
                panel.showDeviceCode(this.context, "");
                panel.setStatus("已取消");
                TextView hintText = panel.hintText;
                if (hintText != null) {
                    hintText.setText("已取消授权登录");
                }
                view = panel.cancelButton;
                if (view != null) {
                    view.setVisibility(8);
                }
                // Called after the session and flags are cleared, so the refresh button reflects
                // the idle state.
                panel.updateRefreshButton();
                view = panel.generateButton;
                if (view == null) {
                    return;
                }
                // The cancel button has just been hidden (8 is View.GONE), so D-pad focus is given
                // to the generate button instead.
                view.requestFocus();
                return;
        }
    }
}
