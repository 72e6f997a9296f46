/*
 * Mutable record of the chosen source and its retry, timeout and lifetime settings. acceptSource
 * swaps in a new SearchItem and resets those settings, so applyConfig must come after it for its
 * values to stay.
 */
package app.player;

import app.model.AudioTrackInfo;
import app.model.SearchItem;

public final class SourceState {
    public boolean hasSource;
    public String name = "";

    public SearchItem source = EMPTY_SOURCE;
    public int minRetries;
    public long timeoutMs;
    public long lifetimeMs;
    public String tag = "";

    /**
     * Default source until acceptSource takes a named item.
     */
    public static final SearchItem EMPTY_SOURCE = new SearchItem(0);

    public final void applyConfig(AudioTrackInfo paramAudioTrackInfo) {
        if (paramAudioTrackInfo == null)
            return;
        this.minRetries = Math.max(0, paramAudioTrackInfo.minRetries);
        // Config times are read as seconds and stored in milliseconds, with negatives clamped
        // first: 15 becomes 15000, and -3 becomes 0.
        this.timeoutMs = Math.max(0L, paramAudioTrackInfo.timeoutMs) * 1000L;
        this.lifetimeMs = Math.max(0L, paramAudioTrackInfo.lifetimeMs) * 1000L;
        this.tag = paramAudioTrackInfo.tag;
    }

    public final boolean acceptSource(SearchItem paramSearchItem, boolean paramBoolean) {
        // A null item, or one with a null or blank name, leaves every field unchanged and returns
        // false.
        if (paramSearchItem != null) {
            String str = paramSearchItem.name;
            if (str != null) {
                str = str.trim();
                if (!str.isEmpty()) {
                    this.name = str;
                    str = paramSearchItem.label;
                    if (str != null) {
                        str = str.trim();
                    }
                    // Accepting an item resets the retry and time settings and the tag, dropping
                    // any earlier applyConfig values.
                    this.hasSource = paramBoolean;
                    this.source = paramSearchItem;
                    this.minRetries = 0;
                    this.timeoutMs = 0L;
                    this.lifetimeMs = 0L;
                    this.tag = "";
                    return true;
                }
            }
        }
        return false;
    }
}
