package metadata;

/**
 * Stand-in for the media engine's one-argument function (app.ui.MediaHelper's apply kinds map
 * track groups, cue groups, cues and bundles through it).
 */
public interface MetadataResolver {
    Object apply(Object input);
}
