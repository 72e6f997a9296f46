package t;

/**
 * Stand-in for the media engine's wake, wifi and noisy-audio managers: the stand-in holds no
 * lock, it only keeps whether one is wanted.
 */
public final class WakeLockManager {
    public boolean enabled;

    public void a(boolean stayAwake) {
        enabled = stayAwake;
    }

    /** Switches it off. */
    public void i() {
        enabled = false;
    }
}
