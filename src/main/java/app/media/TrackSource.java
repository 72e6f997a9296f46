package app.media;

/**
 * Where the tracks offered for selection come from; a selection keeps it to read its tracks.
 */
public interface TrackSource {
}
