package s;

/**
 * Stands in for the media engine's DrmInitData, the DRM scheme data of a stream. The project plays
 * only clear content, so a source never has any (PlayerBridge.getDrmInitData returns null).
 */
public final class DrmInitData {
}
