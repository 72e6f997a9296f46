/*
 * FrameLayout whose mode decides how it routes keys and focus to its PlayerModuleView host. In
 * modes 0 and 1, Back closes the side overlay or the overlay. Mode 2 passes keys, in order, to the
 * host's controls layer, the content buttons, the episode row and the host's key handler, leaving
 * keys to the bottom bar when it holds focus. Mode 3 drives the custom panel through
 * controlsLayer. focusSearch keeps focus inside the layout for modes 1 to 3, and isActive runs the
 * same close action as Back. In mode 4, detaching saves progress, releases the player and clears
 * the host's view references.
 */
package app.player;

import com.peldevia.tvbox.R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.home2.Activatable;
import app.image.TextChip;
import app.text.TextFactory;
import ui.ViewUtils;

public final class FocusLayout extends FrameLayout implements Activatable, app.home2.PlayerView {
    /**
     * mode is fixed for the life of the view; values other than 0 to 4 fall back to plain
     * FrameLayout behaviour and to host.isActive.
     */
    public FocusLayout(PlayerModuleView paramPlayerModuleView, Context paramContext, int paramInt) {
        super(paramContext);
        this.mode = paramInt;
        this.host = paramPlayerModuleView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        switch (this.mode) {
            case 0:
                // Only Back (KEYCODE_BACK, 4) is taken. It is consumed on both press and release
                // but acts only on press (ACTION_DOWN, 0), so one press closes the side overlay
                // once.
                if (paramKeyEvent.getKeyCode() != 4) return super.dispatchKeyEvent(paramKeyEvent);
                if (paramKeyEvent.getAction() == 0) this.host.removeSideOverlay();
                return true;
            case 1:
                if (paramKeyEvent.getKeyCode() != 4) return super.dispatchKeyEvent(paramKeyEvent);
                // Same pattern as mode 0, closing the overlay through removeOverlay(true) instead.
                if (paramKeyEvent.getAction() == 0) this.host.removeOverlay(true);
                return true;
            case 2: {
                int keyCode = paramKeyEvent.getKeyCode();
                // handled stays true on every path except the final FrameLayout dispatch, which
                // replaces it with that dispatch's own result.
                boolean handled = true;
                PlayerModuleView host = this.host;
                if (keyCode == 4) {
                    if (paramKeyEvent.getAction() == 0) host.handleBackKey();
                } else {
                    // Set when focus is on the bottom bar, whose keys are left to its views.
                    boolean bottomBarFocused = false;
                    // DPAD_DOWN (20) while host.isPlaying is set: the press bumps the version,
                    // shows the controls and focuses them, and the release clears isPlaying. Both
                    // are consumed, so later down presses take the normal routing below.
                    if (keyCode == 20 && host.isPlaying) {
                        if (paramKeyEvent.getAction() == 1) {
                            host.isPlaying = false;
                            return handled;
                        }
                        if (paramKeyEvent.getAction() == 0) {
                            host.bumpVersion();
                            host.showControls();
                            host.focusControls();
                            return handled;
                        }
                    }
                    // The release of a key that VodParser.isSpecialCode accepts calls commitSeek.
                    // Otherwise, while the custom panel is shown, a press is first offered to
                    // controlsLayer as a copied event, and the event is finished if the layer
                    // takes it.
                    if (paramKeyEvent.getAction() == 1 && VodParser.isSpecialCode(paramKeyEvent.getKeyCode())) {
                        host.commitSeek();
                    } else if (!host.isCustomPanelVisible() || paramKeyEvent.getAction() != 0
                            || !host.controlsLayer.dispatchKeyEvent(new KeyEvent(paramKeyEvent))) {
                        if (paramKeyEvent.getAction() == 0) {
                            View content = host.contentLayout;
                            // A press with contentLayout visible goes to the content buttons
                            // first; the host's other routing only sees it when consumed ends up
                            // false.
                            if (content != null && content.getVisibility() == 0) {
                                int key = paramKeyEvent.getKeyCode();
                                View content1 = host.contentLayout;
                                boolean consumed;
                                contentKeys: {
                                    if (content1 != null && content1.getVisibility() == 0) {
                                        View content2 = host.contentLayout;
                                        if (content2 != null && content2.getVisibility() == 0) {
                                            // Focus is looked up through fullscreenPanel, so a
                                            // null panel counts as no focus, and the key falls to
                                            // the outside-content handling below.
                                            View panel = host.fullscreenPanel;
                                            View view = null;
                                            View focused;
                                            if (panel == null) {
                                                focused = null;
                                            } else {
                                                focused = panel.findFocus();
                                            }
                                            if (focused != null && PlayerModuleView.isDescendantOf(focused, host.contentLayout)) {
                                                if (key == 4) {
                                                    host.handleBackKey();
                                                    consumed = true;
                                                    break contentKeys;
                                                }
                                                // isDirectionKey is tested before the arrow codes
                                                // below, so a key it accepts clicks the focused
                                                // content view. If focus has left contentLayout by
                                                // then, isCurrentEpisodeFocused decides instead.
                                                if (TextFactory.isDirectionKey(key)) {
                                                    View panel2 = host.fullscreenPanel;
                                                    if (panel2 != null) {
                                                        view = panel2.findFocus();
                                                    }
                                                    if (view != null && PlayerModuleView.isDescendantOf(view, host.contentLayout)) {
                                                        view.performClick();
                                                        consumed = true;
                                                        break contentKeys;
                                                    }
                                                    consumed = host.isCurrentEpisodeFocused();
                                                    break contentKeys;
                                                }
                                                // DPAD_LEFT steps backwards through the buttons:
                                                // back goes to lock, next goes to back, lock goes to
                                                // next. If the target button is null or focus is on
                                                // another view, isCurrentEpisodeFocused decides.
                                                if (key == 21) {
                                                    View panel2 = host.fullscreenPanel;
                                                    if (panel2 != null) {
                                                        view = panel2.findFocus();
                                                    }
                                                    TextChip backButton = host.backButton;
                                                    if (view == backButton) {
                                                        TextChip lockButton = host.lockButton;
                                                        if (lockButton != null) {
                                                            consumed = PlayerModuleView.forceFocus(lockButton);
                                                            break contentKeys;
                                                        }
                                                    }
                                                    TextChip nextButton = host.nextButton;
                                                    consumed = view == nextButton && backButton != null ? PlayerModuleView.forceFocus(backButton)
                                                            : view == host.lockButton && nextButton != null ? PlayerModuleView.forceFocus(nextButton)
                                                            : host.isCurrentEpisodeFocused();
                                                    break contentKeys;
                                                }
                                                // DPAD_RIGHT runs the same cycle the other way: back
                                                // goes to next, next goes to lock, lock goes to
                                                // back. A null target also falls back to
                                                // isCurrentEpisodeFocused.
                                                if (key == 22) {
                                                    View panel2 = host.fullscreenPanel;
                                                    if (panel2 != null) {
                                                        view = panel2.findFocus();
                                                    }
                                                    TextChip backButton = host.backButton;
                                                    if (view == backButton) {
                                                        TextChip nextButton = host.nextButton;
                                                        if (nextButton != null) {
                                                            consumed = PlayerModuleView.forceFocus(nextButton);
                                                            break contentKeys;
                                                        }
                                                    }
                                                    if (view == host.nextButton) {
                                                        TextChip lockButton = host.lockButton;
                                                        if (lockButton != null) {
                                                            consumed = PlayerModuleView.forceFocus(lockButton);
                                                            break contentKeys;
                                                        }
                                                    }
                                                    consumed = view == host.lockButton && backButton != null
                                                            ? PlayerModuleView.forceFocus(backButton) : host.isCurrentEpisodeFocused();
                                                    break contentKeys;
                                                }
                                                if (key == 20) {
                                                    consumed = host.isCurrentEpisodeFocused();
                                                    break contentKeys;
                                                }
                                                if (key == 19) {
                                                    consumed = host.isCurrentEpisodeFocused();
                                                    break contentKeys;
                                                }
                                                // Other keys pressed inside contentLayout are not
                                                // consumed here and go on to the host's key routing.
                                                consumed = false;
                                                break contentKeys;
                                            }
                                        }
                                        // Focus outside contentLayout, or none at all: Back is
                                        // handled, and arrow or direction keys are consumed after
                                        // calling isCurrentEpisodeFocused, whatever it returns.
                                        // Other keys pass on.
                                        if (key == 4) {
                                            host.handleBackKey();
                                            consumed = true;
                                        } else if (!TextFactory.isDirectionKey(key) && key != 21 && key != 22
                                                && key != 19 && key != 20) {
                                            consumed = false;
                                        } else {
                                            host.isCurrentEpisodeFocused();
                                            consumed = true;
                                        }
                                    } else {
                                        consumed = false;
                                    }
                                }
                                if (consumed) {
                                    return handled;
                                }
                            }
                        }
                        // When no custom or secondary panel is shown, a press goes to
                        // host.handleKeyEvent first, and handled stays true if it accepts.
                        if (paramKeyEvent.getAction() != 0 || host.isCustomPanelVisible() || host.isSecondaryPanelVisible()
                                || !host.handleKeyEvent(paramKeyEvent.getKeyCode(), paramKeyEvent)) {
                            // DPAD_UP with the secondary panel shown returns isEpisodeRowFocused
                            // directly. The exception is focus on a TextView in episodeRow whose
                            // text isOpeningOrEnding accepts; that key continues below.
                            if (paramKeyEvent.getAction() == 0 && !host.isCustomPanelVisible() && keyCode == 19 && host.isSecondaryPanelVisible()) {
                                View panel = host.fullscreenPanel;
                                View view;
                                boolean openingFocused;
                                if (panel != null && host.episodeRow != null && (view = panel.findFocus()) instanceof TextView
                                        && PlayerModuleView.isDescendantOf(view, host.episodeRow)) {
                                    openingFocused = PlayerModuleView.isOpeningOrEnding(((TextView) view).getText().toString());
                                } else {
                                    openingFocused = false;
                                }
                                if (!openingFocused) {
                                    return host.isEpisodeRowFocused();
                                }
                            }
                            // The host is skipped while focus sits on controlBarLayout or inside a
                            // visible bottomBar, leaving those keys to the views. handleKeyEvent
                            // can be asked here a second time for an event it declined at the
                            // earlier check.
                            if (paramKeyEvent.getAction() == 0 && !host.isCustomPanelVisible()) {
                                if (host.fullscreenPanel != null) {
                                    View bottomBar = host.bottomBar;
                                    if (bottomBar != null && bottomBar.getVisibility() == 0) {
                                        View view = host.fullscreenPanel.findFocus();
                                        if (view != null && (view == host.controlBarLayout || PlayerModuleView.isDescendantOf(view, host.bottomBar))) {
                                            bottomBarFocused = true;
                                        }
                                    }
                                }
                                if (!bottomBarFocused && host.handleKeyEvent(paramKeyEvent.getKeyCode(), paramKeyEvent)) {
                                    return handled;
                                }
                            }
                            // Only here does ordinary view dispatch decide the returned result.
                            handled = super.dispatchKeyEvent(paramKeyEvent);
                        }
                    }
                }
                return handled;
            }
            case 3: {
                int keyCode = paramKeyEvent.getKeyCode();
                boolean handled = true;
                PlayerModuleView host = this.host;
                if (keyCode == 4) {
                    // Back on press hides the custom panel; press and release are both consumed.
                    if (paramKeyEvent.getAction() == 0) host.hideCustomPanel();
                } else {
                    View controlsLayer = host.controlsLayer;
                    // For arrow presses while controlsLayer is visible, a focused view tagged
                    // panel_item TRUE gets normal dispatch. Otherwise host.handleDpadKey decides
                    // and its result is returned at once.
                    if (controlsLayer != null && controlsLayer.getVisibility() == 0 && paramKeyEvent.getAction() == 0) {
                        switch (paramKeyEvent.getKeyCode()) {
                            case 19:
                            case 20:
                            case 21:
                            case 22: {
                                View localView = host.controlsLayer.findFocus();
                                if (localView != null && Boolean.TRUE.equals(localView.getTag(R.id.panel_item))) {
                                    break;
                                }
                                return host.handleDpadKey(paramKeyEvent.getKeyCode());
                            }
                            default:
                                break;
                        }
                    }
                    // After normal dispatch consumes an arrow key, focus is pulled back into
                    // controlsLayer if it moved out: first through requestFirstFocus, and if that
                    // fails, onto the layer itself.
                    if (super.dispatchKeyEvent(paramKeyEvent)) {
                        int key = paramKeyEvent.getKeyCode();
                        View layer = host.controlsLayer;
                        if (layer != null && layer.getVisibility() == 0) {
                            switch (key) {
                                case 19:
                                case 20:
                                case 21:
                                case 22: {
                                    View view = host.controlsLayer.findFocus();
                                    if (view != null && PlayerModuleView.isDescendantOf(view, host.controlsLayer)
                                            || ViewUtils.requestFirstFocus(host.controlsLayer)) {
                                        break;
                                    }
                                    host.controlsLayer.requestFocus();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (paramKeyEvent.getAction() != 0 || !host.handleDpadKey(paramKeyEvent.getKeyCode())) {
                        // A press that normal dispatch did not consume gets a second chance
                        // through handleDpadKey. Releases, and keys it rejects, report unhandled.
                        handled = false;
                    }
                }
                return handled;
            }
            default:
                return super.dispatchKeyEvent(paramKeyEvent);
        }
    }

    @Override
    public View focusSearch(View paramView, int paramInt) {
        switch (this.mode) {
            // Focus is kept inside this layout: the search result is used if it lies inside, else
            // the current view stays if it is inside, else the first focusable descendant is
            // chosen.
            case 1: {
                View view = super.focusSearch(paramView, paramInt);
                if (view != null && PlayerModuleView.isDescendantOf(view, this)) return view;
                if (paramView != null && PlayerModuleView.isDescendantOf(paramView, this)) return paramView;
                return ViewUtils.findFocusableView(this);
            }
            case 2: {
                View view2 = super.focusSearch(paramView, paramInt);
                // In mode 2, a search that finds nothing or lands outside returns this layout
                // itself, so focus cannot leave it.
                if (view2 == null || (view2 != this && !PlayerModuleView.isDescendantOf(view2, this))) return this;
                return view2;
            }
            case 3: {
                View view1 = super.focusSearch(paramView, paramInt);
                if (view1 != null && PlayerModuleView.isDescendantOf(view1, this)) return view1;
                if (paramView != null && PlayerModuleView.isDescendantOf(paramView, this)) return paramView;
                return ViewUtils.findFocusableView(this);
            }
            default:
                return super.focusSearch(paramView, paramInt);
        }
    }

    @Override
    public final boolean isActive() {
        // Each mode runs the same action as its Back key. Modes 0 and 1 return whether the removal
        // happened, modes 2 and 3 always return true, and other modes ask the host.
        switch (this.mode) {
            case 0:
                return this.host.removeSideOverlay();
            case 1:
                return this.host.removeOverlay(true);
            case 2:
                this.host.handleBackKey();
                return true;
            case 3:
                this.host.hideCustomPanel();
                return true;
            default:
                return this.host.isActive();
        }
    }

    /**
     * Target of every routing call and of the mode 4 teardown.
     */
    public final PlayerModuleView host;
    public final int mode;

    /**
     * HomeLayout asks the player page for its first focus: the fullscreen panel, once built, takes
     * it so D-pad keys reach the host's routing; before that the page's first focusable view gets it.
     */
    @Override
    public boolean requestInitialFocus() {
        FocusLayout panel = this.host.fullscreenPanel;
        return panel != null && panel.requestFocus();
    }

    @Override
    public void onDetachedFromWindow() {
        // Only mode 4 tears down the host; every other mode just runs the default detach.
        switch (this.mode) {
            case 4:
                break;
            default:
                super.onDetachedFromWindow();
                return;
        }
        super.onDetachedFromWindow();
        // Progress is saved with the host's last position and duration before the player is
        // released.
        this.host.saveProgress(this.host.lastPosition, this.host.lastDuration, true);
        this.host.releasePlayer();
        // The key routing and requestInitialFocus test these references for null, so once cleared
        // they treat the panel, content and buttons as absent.
        this.host.fullscreenPanel = null;
        this.host.titleText = null;
        this.host.loadingView = null;
        this.host.durationText = null;
        this.host.durationText2 = null;
        this.host.durationText3 = null;
        this.host.progressBar = null;
        this.host.errorPanel = null;
        this.host.contentLayout = null;
        this.host.errorView = null;
        this.host.backButton = null;
        this.host.nextButton = null;
        this.host.lockButton = null;
        this.host.overlayHost = null;
        this.host.controlBarLayout = null;
        // Overlays are removed last; removeOverlay is called with false here, unlike the Back
        // path.
        this.host.removeOverlay(false);
        this.host.removeSideOverlay();
    }
}
