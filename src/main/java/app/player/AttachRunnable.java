/*
 * Runnable with two behaviours, fixed by the constructor used. Kind 0 applies a favorite flag to a
 * TextChip through PlayerModuleView.applyFavoriteState, but only while the chip is still attached
 * to a window. Kind 1 sets skip-silence on the player of the dispatcher's session. It sends event
 * 23 with a SkipSilenceEvent only when that setting actually changes.
 */
package app.player;

import app.playercore.PlayerCore;
import engine.PlayerState;
import app.core.SkipSilenceEvent;
import app.image.TextChip;
import app.playback.EventDispatcher;
import util.MathUtil;

public final class AttachRunnable implements Runnable {
    public final boolean flag;
    public final Object target;
    public final int kind;

    /**
     * The owner argument is not kept; only the chip and flag are stored.
     */
    public AttachRunnable(PlayerModuleView owner, TextChip chip, boolean favorite) {
        this.kind = 0;
        this.target = chip;
        this.flag = favorite;
    }

    public AttachRunnable(EventDispatcher dispatcher, boolean flag) {
        this.kind = 1;
        this.target = dispatcher;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TextChip chip = (TextChip) target;
                // A chip detached before this runs is skipped, so no state is applied to a view
                // that left the screen.
                if (chip.isAttachedToWindow()) {
                    PlayerModuleView.applyFavoriteState(chip, flag);
                    return;
                }
                break;
            }

            default: {
                PlayerState session = ((EventDispatcher) this.target).session;
                String tag = MathUtil.TAG;
                PlayerCore core = session.player;
                // Comparing first means setting the same value twice sends no second event.
                if (core.skipSilenceEnabled != this.flag) {
                    core.skipSilenceEnabled = this.flag;
                    core.listeners.sendEvent(23, new SkipSilenceEvent(this.flag));
                }
                break;
            }
        }
    }
}
