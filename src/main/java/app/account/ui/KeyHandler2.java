/*
 * Handles key presses for one of five views chosen by kind: Enter in a login field, D-pad up in a
 * card grid, selection keys in a live view, directional moves on the home layout, and Back on a
 * loading screen. Returning true consumes the key. Returning false lets other listeners and
 * default focus handling see it. The constructor that takes a panel always builds kind 0 and
 * ignores the panel.
 */
package app.account.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import focus.FocusRequest;
import app.home2.HomeLayout;
import app.loading.LoadingView;
import player.live.LiveModuleView;

public final class KeyHandler2 implements View.OnKeyListener {
    public final int kind;
    public final View target;

    public KeyHandler2(AuthPanel panel, FocusEditText focusEditText) {
        this.kind = 0;
        this.target = focusEditText;
    }

    public KeyHandler2(ViewGroup group, int kind) {
        this.kind = kind;
        this.target = group;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                return AuthPanel.handleEnterKey((FocusEditText) this.target, keyCode, event);
            case 1:
                GridLayout grid = (GridLayout) this.target;
                // Only the key-down of D-pad up on a non-empty grid is handled, and once past this
                // check the key is always consumed.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_UP || grid.getChildCount() <= 0) {
                    return false;
                }
                // Move focus to the first card of the last row.
                int childCount = grid.getChildCount();
                int cardsPerRow = Math.max(1, 8);
                // The row width is fixed at 8. With 19 cards, (18 / 8) * 8 = 16, the first card of
                // the third row; with 16 cards the result is 8.
                int lastRowStart = childCount <= 0 ? -1 : ((childCount - 1) / cardsPerRow) * cardsPerRow;
                if (lastRowStart >= 0) {
                    grid.getChildAt(lastRowStart).requestFocus();
                }
                return true;
            case 2:
                LiveModuleView liveModuleView = (LiveModuleView) this.target;
                // Key-up events, and all keys while the exit dialog is shown, pass through.
                if (event.getAction() != KeyEvent.ACTION_DOWN || liveModuleView.panelState.exitDialogVisible) {
                    return false;
                }
                // Up and down move the selection by one and return whatever moveSelection reports.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return liveModuleView.moveSelection(-1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return liveModuleView.moveSelection(1);
                }
                // Left, right and centre show the panel and consume the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (!liveModuleView.panelState.exitDialogVisible) {
                        liveModuleView.panelState.exitDialogVisible = false;
                        liveModuleView.panelState.panelVisible = true;
                        liveModuleView.updateVisibility();
                    }
                    return true;
                }
                // Every other key, Back included, passes on.
                return false;
            case 3:
                HomeLayout homeLayout = (HomeLayout) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Keys the player accepts take priority over focus movement.
                if (homeLayout.forwardKeyToPlayer(keyCode, event)) {
                    return true;
                }
                int direction = HomeLayout.keyToDirection(keyCode);
                // A direction of 0 means the key is not directional, so it passes on.
                if (direction == 0) {
                    return false;
                } else {
                    FocusRequest request;
                    // FocusRequest(3, 0, false) is used only when top tabs exist and the direction
                    // is 2 or 4. Every other case uses the default request.
                    if (homeLayout.topTabs.size() <= 0) {
                        request = FocusRequest.createDefault();
                    } else if (direction != 2 && direction != 4) {
                        request = FocusRequest.createDefault();
                    } else {
                        request = new FocusRequest(3, 0, false);
                    }
                    homeLayout.moveFocus(request);
                    return true;
                }
            default:
                LoadingView loadingView = (LoadingView) this.target;
                loadingView.getClass();
                // Only the key-down of Back is considered.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Back is consumed only while a forced update prompt is shown. Otherwise it
                // reaches other handlers.
                return loadingView.required;
        }
    }
}
