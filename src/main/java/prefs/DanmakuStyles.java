package prefs;

/** The built-in danmaku styles. */
public final class DanmakuStyles {
    // Same values the player page starts with (text size 22, opacity 80).
    public static final DanmakuStyle DEFAULT = new DanmakuStyle(22, 80, 100, true);

    private DanmakuStyles() {
    }
}
