/*
 * Key listener for a LinearLayout of player controls, with two modes. Mode 0 turns DPAD_DOWN into
 * focusEpisodeInLayout and swallows up, left and right so that focus stays in place. The other
 * mode serves the subtitle language row. A confirm key clicks the option, and left or right move
 * to the next option found by VodParser.findAvailableMenu. Up opens the opening/ending settings or
 * focuses the fullscreen panel, and down focuses the control bar.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.TextFactory;

public final class LayoutKeyListener implements View.OnKeyListener {
    public final int mode;
    public final PlayerModuleView owner;
    public final LinearLayout layout;

    public LayoutKeyListener(PlayerModuleView owner, LinearLayout layout, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                PlayerModuleView handler = this.owner;
                // getClass() here only forces a NullPointerException if owner is null.
                handler.getClass();
                if (keyEvent.getAction() == 0) {
                    if (keyCode == 20) {
                        handler.focusEpisodeInLayout(this.layout);
                        return true;
                    }
                    // Up, left and right are consumed without action so focus cannot leave this
                    // row in those directions.
                    if (keyCode == 19 || keyCode == 21 || keyCode == 22) {
                        return true;
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() == 0) {
                    PlayerModuleView handler2 = this.owner;
                    handler2.bumpVersion();
                    // Confirm keys run the view's click listener and are consumed before any
                    // direction check.
                    if (TextFactory.isConfirmKey(keyCode)) {
                        view.performClick();
                        return true;
                    }
                    LinearLayout layout2 = this.layout;
                    int childIndex = layout2.indexOfChild(view);
                    String[] languages = handler2.buildSubtitleLanguages();
                    // name2 defaults to the language at the view's position in the row, or "" when
                    // the view is not a child or its index is past the list; for example, child 2
                    // of a row with 2 languages gives "". A TextView's own text overrides it.
                    String name2 = (childIndex < 0 || childIndex >= languages.length) ? "" : languages[childIndex];
                    if (view instanceof TextView) {
                        name2 = ((TextView) view).getText().toString();
                    }
                    if (keyCode == 21 || keyCode == 22) {
                        int direction = keyCode == 21 ? -1 : 1;
                        String[] languages2 = handler2.buildSubtitleLanguages();
                        int listSize = handler2.selectedIndex;
                        int existingIndex = handler2.getItems().size();
                        // A view not found in the layout gives childIndex -1, which is passed
                        // through unchanged.
                        int target = VodParser.findAvailableMenu(languages2, childIndex, direction, listSize, existingIndex);
                        if (target >= 0 && target < layout2.getChildCount()) {
                            PlayerModuleView.forceFocus(layout2.getChildAt(target));
                        }
                        return true;
                    }
                    if (keyCode == 19) {
                        if (PlayerModuleView.isOpeningOrEnding(name2)) {
                            handler2.showCustomPanel("片头片尾设置", new SettingsPanelHandler(handler2, 19));
                            return true;
                        }
                        // Any DPAD_UP that is not on an opening/ending label sets autoHideEnabled
                        // before focus moves to the fullscreen panel.
                        handler2.autoHideEnabled = true;
                        // The preview strip is the fullscreen panel itself, whose key handling
                        // then swallows the next DPAD_UP.
                        FocusLayout panel2 = handler2.fullscreenPanel;
                        if (panel2 != null) {
                            PlayerModuleView.forceFocus(panel2);
                        }
                        return true;
                    }
                    if (keyCode == 20) {
                        LinearLayout layout4 = handler2.controlBarLayout;
                        // DPAD_DOWN is consumed even when there is no control bar to focus.
                        if (layout4 == null) {
                            return true;
                        }
                        PlayerModuleView.forceFocus(layout4);
                        return true;
                    }
                }
                return false;
        }
    }
}
