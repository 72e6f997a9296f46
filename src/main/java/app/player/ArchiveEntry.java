package app.player;

/**
 * One saved custom aspect ("存档") as VodParser.parseEntries reads it from the client data: scales
 * are percents (10..200) and offsets pixels, in the order PlayerModuleView keeps them.
 */
public final class ArchiveEntry {
    public final String id;
    public final String name;
    public final int widthPercent;
    public final int heightPercent;
    public final int offsetX;
    public final int offsetY;
    // Newest first in the saved list (EntryComparator kind 14).
    public final long updatedAtMs;

    public ArchiveEntry(String id, String name, int widthPercent, int heightPercent, int offsetX, int offsetY, long updatedAtMs) {
        this.id = id;
        this.name = name;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.updatedAtMs = updatedAtMs;
    }
}
