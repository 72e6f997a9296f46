package media.sample;

import danmaku.DanmakuLoadResult;

import app.catalog.PlayerBridge;

import shared.CharSeparator;

import java.util.ArrayList;

/**
 * Holds two shared splitters, built once at class load, on ':' and on '*'. It also holds
 * per-instance parse state: an item list and two indices starting at 0.
 */
public final class ParamTokenizer {
    public static final DanmakuLoadResult colonSplitter;
    public static final DanmakuLoadResult starSplitter;
    public int position;
    public final ArrayList items = new ArrayList<>();
    public int cursor = 0;

    static {
        CharSeparator colon = new CharSeparator(':');
        colonSplitter = new DanmakuLoadResult(new PlayerBridge(28, colon));
        CharSeparator star = new CharSeparator('*');
        starSplitter = new DanmakuLoadResult(new PlayerBridge(28, star));
    }
}
