package app.player;

/** Type of PlayerModuleView's field for the episode pager slot, never filled by the player. */
public final class EpisodePager {
}
