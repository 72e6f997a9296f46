package app.player;

/** Type of PlayerModuleView's field for the fullscreen progress track slot; releasePlayer only clears it. */
public final class ProgressTrack {
}
