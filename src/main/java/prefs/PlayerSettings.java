package prefs;

/** The player settings a page opens with: its preset and its danmaku style. */
public final class PlayerSettings {
    public PlayerPreset preset = PlayerPreset.DEFAULT;
    public DanmakuStyle danmakuStyle = DanmakuStyles.DEFAULT;
}
