package engine;

import app.playercore.PlayerCore;

/**
 * What the player's event dispatchers report to: the player itself, which callers reach as core,
 * player or session.
 */
public final class PlayerState {
    public final PlayerCore core;
    public final PlayerCore player;
    public final PlayerCore session;

    public PlayerState(PlayerCore core) {
        this.core = core;
        this.player = core;
        this.session = core;
    }
}
