package app.player;

/** Type of PlayerModuleView's field for the playback monitor slot, never filled by the player. */
public final class PlaybackMonitor {
}
