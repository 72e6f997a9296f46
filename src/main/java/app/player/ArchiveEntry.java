package app.player;

/**
 * One saved custom aspect ("存档") as VodParser.parseEntries reads it from the client data: scales
 * are percents (10..200) and offsets pixels, in the order PlayerModuleView keeps them
 * (alphaPreset = width scale, contentPaddingRight = height scale, cropMode = x, alignment = y).
 */
public final class ArchiveEntry {
    public final String id;
    public final String name;
    public final int alphaPreset;
    public final int contentPaddingRight;
    public final int cropMode;
    public final int alignment;
    // Newest first in the saved list (EntryComparator kind 14).
    public final long updatedAtMs;

    public ArchiveEntry(String id, String name, int alphaPreset, int contentPaddingRight, int cropMode, int alignment, long updatedAtMs) {
        this.id = id;
        this.name = name;
        this.alphaPreset = alphaPreset;
        this.contentPaddingRight = contentPaddingRight;
        this.cropMode = cropMode;
        this.alignment = alignment;
        this.updatedAtMs = updatedAtMs;
    }
}
