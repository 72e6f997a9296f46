package util;

/**
 * Plain stand-in for the media engine's video output settings, which the frame release
 * controller keeps but the project never reads.
 */
public final class VideoConfig {
}
