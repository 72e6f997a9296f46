package media;

/**
 * Estimates the network's bitrate for the player's track choice.
 */
public interface BandwidthMeter {
}
