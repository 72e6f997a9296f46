package app.player;

/** Type of PlayerModuleView's field for playback session of the screen; nothing in the player fills it yet. */
public final class PlaybackSession {
}
