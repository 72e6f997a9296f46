/*
 * Runnable that applies the outcome of a favorite request to a chip and the status line. Mode 0
 * shows the requested state and one of two status messages picked by that state; any other mode
 * shows the opposite state and a failure message. Both branches do nothing once the chip is
 * detached from its window, so a late result leaves a removed view untouched.
 */
package app.player;

import app.image.TextChip;

public final class FavoriteUpdateTask implements Runnable {
    // 0: favorite request succeeded, otherwise it failed
    public final int mode;
    public final PlayerModuleView screen;
    public final TextChip chip;
    public final boolean favorite;

    public FavoriteUpdateTask(PlayerModuleView screen, TextChip chip, boolean favorite, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.chip = chip;
        this.favorite = favorite;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                TextChip textChip = this.chip;
                if (textChip.isAttachedToWindow()) {
                    boolean z = this.favorite;
                    PlayerModuleView screen = this.screen;
                    PlayerModuleView.applyFavoriteState(textChip, z);
                    if (z) {
                        screen.setStatusText("\u5df2\u6536\u85cf");
                    } else {
                        screen.setStatusText("\u5df2\u53d6\u6d88\u6536\u85cf");
                    }
                }
                return;
            }
            default: {
                // Revert the chip to its previous state
                TextChip textChip = this.chip;
                if (textChip.isAttachedToWindow()) {
                    // Passing !favorite shows the state opposite to the one the request asked for.
                    PlayerModuleView.applyFavoriteState(textChip, !this.favorite);
                    this.screen.setStatusText("\u6536\u85cf\u5931\u8d25");
                }
                return;
            }
        }
    }
}
