package app.player;

/** Type of PlayerModuleView's field for the control bar's state slot, never filled by the player. */
public final class ControlsState {
}
