/*
 * Handles clicks on source and episode buttons using the index stored with each button. Mode 0
 * selects a source and mode 1 plays an episode. Other modes select a source and then reopen the
 * episode panel with focus on the selected episode.
 */
package app.player;

import android.view.View;

public final class SeekClickHandler implements android.view.View.OnClickListener {

    public final int mode;
    public final PlayerModuleView p;
    public final int index;

    public SeekClickHandler(PlayerModuleView p, int index, int mode) {
        this.mode = mode;
        this.p = p;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            // Clicking the current source with no fullscreen panel only shows the overlay.
            // Otherwise the source is selected with 3 inside the fullscreen panel and 2 outside
            // it.
            if (index == p.currentIndex && p.fullscreenPanel == null) {
                p.showOverlay();
            } else {
                p.selectSource(index, p.fullscreenPanel == null ? 2 : 3);
            }
            return;
        case 1:
            // Same rule for episodes, compared against selectedIndex.
            if (index == p.selectedIndex && p.fullscreenPanel == null) {
                p.showOverlay();
            } else {
                p.playEpisode(index, p.fullscreenPanel == null ? 2 : 3);
            }
            return;
        default:
            // Always passes 3, then opens the episode panel and queues focus at the selected
            // episode's position in its page.
            p.selectSource(index, 3);
            p.showEpisodePanel();
            p.requestFocusLater(VodParser.indexInPage(p.selectedIndex, p.episodePage, p.getItems().size(), p.episodeDescending));
        }
    }
}
