/*
 * Click handler whose mode picks the action: mode 0 plays episode index on the
 * SettingsPanelHandler's host with argument 3 and then hides the custom panel, and any other mode
 * passes index to a SelectionListener.
 */
package app.player;

import android.view.View;

public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int index;

    public ClickActionListener(int index, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((SettingsPanelHandler) this.target).host.playEpisode(this.index, 3);
                ((SettingsPanelHandler) this.target).host.hideCustomPanel();
                return;
            default:
                ((SelectionListener) this.target).onSelect(this.index);
                return;
        }
    }
}
