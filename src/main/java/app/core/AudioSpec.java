package app.core;

/**
 * The audio attributes a player plays with. PlayerBridge kind 11 builds the platform
 * AudioAttributes from it: unknown content type, no flags, media usage.
 */
public final class AudioSpec {
}
