/*
 * Immutable holder of a danmaku style, a start time and a line count; a line count of zero or less
 * is stored as 1.
 */
package app.player;

import model.DanmakuItemData;

public final class ChunkInfo {
    public final DanmakuItemData style;
    public final long startTime;
    public final int lineCount;

    public ChunkInfo(DanmakuItemData style, long startTime, int[] values, int lineCount) {
        this.style = style;
        this.startTime = startTime;
        this.lineCount = Math.max(1, lineCount);
    }
}
