/*
 * Key listener for one option in a row of menu buttons. On key-down it calls bumpVersion. DPAD_UP
 * (19) on an opening/ending tag opens the settings panel. DPAD_LEFT or DPAD_RIGHT (21, 22) asks
 * VodParser.findAvailableMenu for the next usable option and focuses that child of the layout.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class KeyNavigationListener implements View.OnKeyListener {
    public final PlayerModuleView owner;
    public final String tag;
    public final String[] options;
    public final int index;
    public final LinearLayout layout;

    public KeyNavigationListener(PlayerModuleView owner, String tag, String[] options, int index, LinearLayout layout) {
        this.owner = owner;
        this.tag = tag;
        this.options = options;
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Action 0 is KeyEvent.ACTION_DOWN; key-ups and unhandled keys return false so default
        // handling still runs.
        if (keyEvent.getAction() == 0) {
            PlayerModuleView handler = this.owner;
            handler.bumpVersion();
            if (keyCode == 19 && PlayerModuleView.isOpeningOrEnding(this.tag)) {
                SettingsPanelHandler settingsHandler = new SettingsPanelHandler(handler, 19);
                handler.showCustomPanel("片头片尾设置", settingsHandler);
                return true;
            }
            if (keyCode == 21 || keyCode == 22) {
                int direction = keyCode == 21 ? -1 : 1;
                // The view's selectedIndex and the size of getItems() are passed as the last two
                // arguments of findAvailableMenu.
                int listSize = handler.selectedIndex;
                int existingIndex = handler.getItems().size();
                int target = VodParser.findAvailableMenu(this.options, this.index, direction, listSize, existingIndex);
                if (target >= 0 && target < this.layout.getChildCount()) {
                    PlayerModuleView.forceFocus(this.layout.getChildAt(target));
                }
                // Left and right are always consumed, even when no valid target exists, so focus
                // never leaves the row sideways by default navigation.
                return true;
            }
        }
        return false;
    }
}
