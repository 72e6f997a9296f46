/*
 * Runs one deferred action chosen by mode: mode 0 asks an ApiClient owner to fetch video detail
 * for the key and flag, and swallows any RuntimeException. Any other mode shows an error on an
 * AuthPanel owner.
 */
package app.api;

import android.view.View;

import app.account.ui.AuthPanel;

public final class DeferredCall implements Runnable {
    /**
     * Mode 0 casts owner to ApiClient and every other value casts it to AuthPanel, so the owner's
     * type must match the mode.
     */
    public final int mode;
    public final Object owner;
    public final String key;
    public final boolean enabled;

    public DeferredCall(Object owner, String key, boolean enabled, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ApiClient apiClient = (ApiClient) this.owner;
                String key = this.key;
                boolean enabled = this.enabled;
                apiClient.getClass();
                try {
                    apiClient.fetchVideoDetail(key, enabled, false);
                    return;
                } catch (RuntimeException unused) {
                    return;
                }
            default:
                AuthPanel authPanel = (AuthPanel) this.owner;
                View errorView = authPanel.errorText;
                // A null or detached error view makes the call do nothing, so the panel is touched
                // only while its error view is on screen.
                if (errorView != null && errorView.isAttachedToWindow()) {
                    authPanel.showError(this.key, this.enabled);
                    return;
                }
                return;
        }
    }
}
