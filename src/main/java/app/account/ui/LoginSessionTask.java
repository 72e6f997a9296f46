/*
 * Runs one of two steps of a TV login, chosen by which constructor built the task. Mode 0 fetches
 * the session's login status and posts the result, or a failure task on RuntimeException, to the
 * status view. Mode 1 installs a fresh session in the panel: it shows a QR code or device code,
 * sets the waiting status and hint, and starts the countdown and delayed timers. Mode 1 touches
 * views, so it must run on the main thread.
 */
package app.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.api.ApiClient;
import app.model.AuthInfo;
import model.PlaySnapshot;
import app.model.PlaybackEvent;
import app.ui.CodeEncoder;
import app.ui.UiActionTask;
import qrcode.CodeFormat;
import qrcode.EncodeException;
import qrcode.matrix.ModuleMatrix;
import ui.ViewUtils;

public final class LoginSessionTask implements Runnable {
    public final int mode;
    public final AuthPanel owner;
    public final PlaybackEvent session;
    public final Context context;
    public final ApiClient repository;
    public final AuthInfo options;

    /**
     * This constructor builds mode 0. Only the order of its parameters (repository before session)
     * sets it apart from the mode 1 constructor.
     */
    public LoginSessionTask(AuthPanel owner, ApiClient repository, PlaybackEvent session, Context context, AuthInfo options) {
        this.mode = 0;
        this.owner = owner;
        this.repository = repository;
        this.session = session;
        this.context = context;
        this.options = options;
    }

    public LoginSessionTask(AuthPanel owner, PlaybackEvent session, Context context, ApiClient repository, AuthInfo options) {
        this.mode = 1;
        this.owner = owner;
        this.session = session;
        this.context = context;
        this.repository = repository;
        this.options = options;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                try {
                    // The status check runs on the calling thread. The result reaches the UI only
                    // by posting to statusText.
                    PlaySnapshot status = this.repository.checkTvLoginStatus(this.session.sessionId);
                    View statusView = this.owner.statusText;
                    // When the status view is gone, both the result and the failure are dropped.
                    if (statusView != null) {
                        statusView.post(new PlayerTask(this.owner, this.context, this.repository, this.options, status, 1));
                    }
                } catch (RuntimeException ignored) {
                    View statusView2 = this.owner.statusText;
                    if (statusView2 != null) {
                        statusView2.post(new UiActionTask(this.owner, this.session, 13));
                    }
                }
                break;
            default:
                AuthInfo currentOptions = this.options;
                boolean showsQrCode = currentOptions.showQrCode;
                AuthPanel panel = this.owner;
                View statusView3 = panel.statusText;
                // Mode 1 does nothing if the status view is missing or detached, so a session that
                // arrives after the panel has closed is never shown.
                if (statusView3 != null && statusView3.isAttachedToWindow()) {
                    panel.session = this.session;
                    panel.generating = false;
                    panel.updateRefreshButton();
                    // If a refresh was requested during generation, the new session is stored but
                    // not shown. Another session is started with the stored force flag, and both
                    // flags are cleared first so that restart does not queue a further one.
                    if (panel.refreshQueued) {
                        if (panel.refreshQueued) {
                            boolean clearExisting = panel.forceRefresh;
                            panel.refreshQueued = false;
                            panel.forceRefresh = false;
                            panel.startSession(this.context, this.repository, currentOptions, clearExisting);
                        }
                        break;
                    } else {
                        Bitmap qrBitmap;
                        String code = this.session.qrContent;
                        String deviceCode = this.session.deviceCode;
                        // With the QR code off, the image area is left untouched. With it on but
                        // the content empty, the image is cleared and a label is shown whose text
                        // depends on whether a device code exists. Both strings must be non-null.
                        if (!showsQrCode || code.isEmpty()) {
                            if (showsQrCode) {
                                panel.qrImage.setImageBitmap(null);
                                panel.qrImage.setBackgroundColor(Color.TRANSPARENT);
                                panel.qrLabel.setText(deviceCode.isEmpty() ? "生成登录码" : "使用设备码登录");
                                panel.qrLabel.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The matrix is requested at the bitmap's exact size, so isSet is read
                            // once for each pixel.
                            int size = ViewUtils.scaleToScreenWidth(this.context, 330.0f);
                            try {
                                // Render the encoded QR matrix pixel by pixel into a bitmap.
                                ModuleMatrix m = new CodeEncoder(9)
                                        .encode(code, CodeFormat.QR_CODE, size, size);
                                qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                for (int y = 0; y < size; y++) {
                                    for (int x = 0; x < size; x++) {
                                        qrBitmap.setPixel(x, y, m.isSet(x, y) ? Color.BLACK : Color.WHITE);
                                    }
                                }
                            } catch (RuntimeException | EncodeException failed) {
                                qrBitmap = null;
                            }
                            if (qrBitmap != null) {
                                View image = panel.qrImage;
                                // A white rounded frame with a light stroke is placed behind the
                                // code.
                                GradientDrawable shape = new GradientDrawable();
                                shape.setColor(Color.WHITE);
                                shape.setCornerRadius(ViewUtils.scaleToScreenWidth(this.context, 20.0f));
                                shape.setStroke(ViewUtils.scaleToScreenWidth(this.context, 2.0f), 0xEFFFFFFF);
                                image.setBackground(shape);
                                panel.qrImage.setImageBitmap(qrBitmap);
                                panel.qrLabel.setVisibility(View.GONE);
                            } else {
                                panel.qrImage.setImageBitmap(null);
                                panel.qrImage.setBackgroundColor(Color.TRANSPARENT);
                                panel.qrLabel.setText("二维码生成失败");
                                panel.qrLabel.setVisibility(View.VISIBLE);
                            }
                        }
                        // The device code and the waiting status are set on every path that
                        // reaches the display step.
                        panel.showDeviceCode(this.context, deviceCode);
                        panel.setStatus("等待确认");
                        if (panel.hintText != null) {
                            if (this.session.expiresAt > 0L) {
                                // The time left is rounded up to whole seconds. 1500 ms gives
                                // (1500 + 999) / 1000 = 2, and an expired session gives 0. An
                                // expiresAt of 0 or less also passes 0.
                                long remainingSeconds = (
                                        Math.max(0L, this.session.expiresAt - System.currentTimeMillis())
                                                + 999L) / 1000L;
                                panel.updateQrHint(currentOptions, this.session, remainingSeconds);
                            } else {
                                panel.updateQrHint(currentOptions, this.session, 0L);
                            }
                        }
                        panel.cancelButton.setVisibility(View.VISIBLE);
                        // Each timer is stopped before its task field is replaced with one bound
                        // to the current options. tickCountdown then runs at once.
                        panel.stopRefreshTimer();
                        panel.refreshTask = new AuthRunnable(panel, this.context, this.repository, currentOptions, 0);
                        panel.tickCountdown(this.context, this.repository, currentOptions);
                        panel.stopExpiryTimer();
                        panel.expiryTask = new AuthRunnable(panel, this.context, this.repository, currentOptions, 1);
                        // The kind-1 task first runs after pollInterval limited to 1 to 60
                        // seconds: 500 gives 1000, and 90000 gives 60000. Zero or a negative value
                        // uses 2000 ms.
                        panel.mainHandler.postDelayed(
                                panel.expiryTask,
                                this.session.pollInterval > 0 ? Math.max(1000, Math.min(60_000, this.session.pollInterval)) : 2000
                        );
                        break;
                    }
                }
                break;
        }
    }
}
