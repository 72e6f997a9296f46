package app.ui2;

/**
 * The metadata of one sample stream handed to a player listener when its track is disabled or its
 * episode ends.
 */
public final class SampleMetadata {
}
