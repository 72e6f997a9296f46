/*
 * Key listener shared by several player views, with the mode fixed at construction choosing which
 * key rules apply. Modes 0 and 1 steer D-pad focus between the player's layouts, and modes 2 to 4
 * delegate to PlayerModuleView. Other modes turn playback keys into play, seek and focus actions.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.input.ActionMapper;
import app.text.TextFactory;

public final class KeyHandler implements android.view.View.OnKeyListener {

    public final int mode;
    public final PlayerModuleView p;

    public KeyHandler(PlayerModuleView p, int mode) {
        this.mode = mode;
        this.p = p;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
        case 0:
        {
            PlayerModuleView p0 = p;
            // Only ACTION_DOWN (0) is handled; other actions are left unconsumed.
            if (event.getAction() != 0) {
                return false;
            }
            // DPAD_LEFT (21) focuses the last child of actionLayout, DPAD_DOWN (20) its first
            // child, and DPAD_UP (19) the first child of gestureLayer. These keys are consumed
            // even when the target layout is missing or empty.
            if (keyCode == 21) {
                if (p0.actionLayout == null || p0.actionLayout.getChildCount() <= 0) {
                    return true;
                }
                p0.actionLayout.getChildAt(p0.actionLayout.getChildCount() - 1).requestFocus();
                return true;
            }
            if (keyCode != 22) {
                if (keyCode == 20) {
                    if (p0.actionLayout == null || p0.actionLayout.getChildCount() <= 0) {
                        return true;
                    }
                    p0.actionLayout.getChildAt(0).requestFocus();
                    return true;
                }
                if (keyCode != 19) {
                    return false;
                }
                if (p0.gestureLayer == null || p0.gestureLayer.getChildCount() <= 0) {
                    return true;
                }
                p0.gestureLayer.getChildAt(0).requestFocus();
                return true;
            }
            // DPAD_RIGHT (22) is consumed without moving focus.
            return true;
        }
        case 1:
        {
            PlayerModuleView p1 = p;
            if (event.getAction() != 0) {
                return false;
            }
            // While the primary panel is visible, a dismiss key or DPAD_DOWN is consumed here
            // after calling isPrimaryFocused, so it never reaches the branches below.
            if (p1.isPrimaryPanelVisible() && (TextFactory.isDismissKey(keyCode) || keyCode == 20)) {
                p1.isPrimaryFocused();
                return true;
            }
            if (TextFactory.isDismissKey(keyCode)) {
                p1.showOverlay();
                return true;
            }
            if (keyCode != 20) {
                return false;
            }
            // DPAD_DOWN with no primary panel visible posts a layout refresh.
            p1.postLayoutRefresh();
            return true;
        }
        case 2:
        {
            PlayerModuleView p2 = p;
            // Only key-down events reach handleKeyEvent, and its result decides whether the key is
            // consumed.
            return event.getAction() == 0 && p2.handleKeyEvent(keyCode, event);
        }
        case 3:
            return p.onPanelKey(keyCode, event);
        case 4:
            return p.onPanelKey(keyCode, event);
        default:
            if (event != null) {
                PlayerModuleView p3 = p;
                // Releasing a key (ACTION_UP, 1) that VodParser.isSpecialCode accepts commits the
                // pending seek.
                if (event.getAction() == 1 && VodParser.isSpecialCode(keyCode)) {
                    p3.commitSeek();
                    return true;
                }
                if (event.getAction() == 0) {
                    int repeat = event.getRepeatCount();
                    // SPACE (62), MEDIA_PLAY_PAUSE (85) and DPAD_CENTER (23) give 2. MEDIA_REWIND
                    // (89) and DPAD_LEFT (21) give 3, MEDIA_FAST_FORWARD (90) and DPAD_RIGHT (22)
                    // give 4, DPAD_UP or DOWN give 5, and any other key gives 1. For example,
                    // keyCode 89 yields 3 before ActionMapper.toAction is applied.
                    int action = keyCode != 62 && keyCode != 85 ? (keyCode != 89 ? (keyCode != 90 ? (keyCode != 21 ? (keyCode != 22 ? (keyCode != 19 && keyCode != 20 ? (keyCode == 23 ? 2 : 1) : 5) : 4) : 3) : 4) : 3) : 2;
                    // Only raw code 1 skips bumpVersion, but every key-down shows the controls.
                    if (action != 1) {
                        p3.bumpVersion();
                    }
                    p3.showControls();
                    action = ActionMapper.toAction(action);
                    if (action == 1) {
                        p3.togglePlayPause();
                        return true;
                    }
                    if (action == 2) {
                        // seekByKey gets the direction and the event's repeat count; an action
                        // outside 1 to 5, or a null event, ends with false.
                        p3.seekByKey(-1, repeat);
                        return true;
                    }
                    if (action == 3) {
                        p3.seekByKey(1, repeat);
                        return true;
                    }
                    if (action == 4) {
                        p3.isCurrentEpisodeFocused();
                        return true;
                    }
                    if (action == 5) {
                        LinearLayout controlBar = p3.controlBarLayout;
                        if (controlBar == null) {
                            return true;
                        }
                        PlayerModuleView.forceFocus(controlBar);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
