package audiosink;

import processing.AudioProcessor;

/** Stand-in for the media engine's channel mixing processor: passes audio through unchanged. */
public final class ChannelMixer extends AudioProcessor {
}
