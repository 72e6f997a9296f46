package app.core;

/**
 * Event 23 of PlayerCore's event list: the skip-silence option changed to enabled.
 */
public final class SkipSilenceEvent {
    public final boolean enabled;

    public SkipSilenceEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
