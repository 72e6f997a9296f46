package engine;

import app.playback.Renderer;

/**
 * Stand-in for the media engine's analytics session, which reaches the player's event collector.
 */
public final class RenderSession {
    public final Renderer renderer;

    public RenderSession(Renderer renderer) {
        this.renderer = renderer;
    }
}
