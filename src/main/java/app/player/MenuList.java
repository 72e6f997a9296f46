package app.player;

/** Type of PlayerModuleView's field for the line and episode menu slots, never filled by the player. */
public final class MenuList {
}
