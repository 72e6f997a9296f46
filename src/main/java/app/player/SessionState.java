package app.player;

/** Type of PlayerModuleView's field for the session slot, never filled by the player. */
public final class SessionState {
}
