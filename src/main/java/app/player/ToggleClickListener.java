/*
 * Handles a click on an intro/outro chip: action 1 calls markIntroSkip and any other action calls
 * updateElapsed. The chip texts are then refreshed and focus returns to the first chip.
 */
package app.player;

import android.view.View;

import app.image.TextChip;

public final class ToggleClickListener implements View.OnClickListener {
    public final PlayerModuleView host;
    public final int action;
    public final TextChip first;
    public final TextChip second;

    public ToggleClickListener(int action, TextChip first, TextChip second, PlayerModuleView host) {
        this.host = host;
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        PlayerModuleView host = this.host;
        int action = this.action;
        if (action == 1) {
            host.markIntroSkip();
        } else {
            host.updateElapsed();
        }
        host.updateIntroOutroText(action, first, second);
        PlayerModuleView.forceFocus(first);
    }

}
