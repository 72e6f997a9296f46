package app.ui2;

/** Stand-in for the media engine's loader that a media period extends: one that can keep loading in steps. */
public interface j0_2 {
}
