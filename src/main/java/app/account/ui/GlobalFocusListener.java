/*
 * Watches focus moves across the whole view tree. Kind 0 refreshes a focus group's border on every
 * change. Any other kind posts a task when focus leaves a player's fullscreen panel.
 */
package app.account.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import app.player.DelayedFocusTask;
import app.player.FocusLayout;
import app.player.PlayerModuleView;

public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final int kind;
    public final Object target;

    public GlobalFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (this.kind) {
            case 0:
                ((FocusGroupLayout) this.target).refreshBorder();
                break;
            default:
                PlayerModuleView playerModuleView = (PlayerModuleView) this.target;
                FocusLayout overlay = playerModuleView.fullscreenPanel;
                // Nothing happens without a panel, when focus lands on the panel or inside it, or
                // while buffering is already true. Buffering is set before the post, so later
                // focus moves post no second task until the flag is reset.
                if (overlay == null
                        || newFocus == overlay
                        || (newFocus != null && PlayerModuleView.isDescendantOf(newFocus, overlay))
                        || playerModuleView.buffering) {
                    break;
                }
                playerModuleView.buffering = true;
                overlay.post(new DelayedFocusTask(playerModuleView, overlay, 2));
                break;
        }
    }
}
