package app.playback;

import app.player.PlayerModuleView;
import app.playercore.PlayerCore;

/**
 * Kind 0 reports that the first frame reached the output (target) at time, first to the renderer
 * and then to the player's listeners. Kind 1 is the player screen's auto-hide: it hides the
 * controls only while the same panel is up and the screen's mark still equals the one captured
 * when it was scheduled.
 */
public final class ProgressTimeline implements Runnable {
    public static final int EVENT_RENDERED_FIRST_FRAME = 26;
    public final Object owner;
    public final Object target;
    public final long time;
    public final int kind;

    public ProgressTimeline(Object owner, Object target, long time, int kind) {
        this.owner = owner;
        this.target = target;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlayerCore core = ((EventDispatcher) this.owner).session.core;
                Renderer renderer = core.renderer;
                renderer.send(renderer.newTransaction(), EVENT_RENDERED_FIRST_FRAME, this);
                core.listeners.sendEvent(EVENT_RENDERED_FIRST_FRAME, this);
                return;
            }
            default: {
                PlayerModuleView view = (PlayerModuleView) this.owner;
                if (view.autoHideTask == this) {
                    view.autoHideTask = null;
                }
                if (view.fullscreenPanel == this.target && view.bufferStartMs == this.time) {
                    view.hideAllPanels();
                }
            }
        }
    }
}
