package app.player;

/** Type of PlayerModuleView's field for the scrim slot behind the panels, never filled by the player. */
public final class BackdropBlurView {
}
