package app.player;

/** Type of PlayerModuleView's field for the inline and fullscreen control bar slots; releasePlayer only clears them. */
public final class ControlBar {
}
