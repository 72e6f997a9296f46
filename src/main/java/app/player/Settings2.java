/*
 * Immutable settings holder whose constructor normalises its label, mode and size percentages.
 */
package app.player;

public final class Settings2 {
    public final String label;

    public final int mode;
    public final int widthPercent;
    public final int heightPercent;
    public final int offsetX;
    public final int offsetY;
    public final boolean enabled;

    public Settings2(boolean enabled, String label, int mode, int widthPercent, int heightPercent, int offsetX, int offsetY) {
        this.enabled = enabled;
        // A null or blank label is replaced by VodParser.customName(0); any other label is
        // trimmed.
        this.label = (label == null || label.trim().isEmpty()) ? VodParser.customName(0) : label.trim();
        // mode is stored as 3 whatever value is passed.
        this.mode = (mode == 3) ? mode : 3;
        // Width and height percentages are clamped to 10 to 200, so 250 becomes 200 and 5 becomes
        // 10. The offsets are stored unchecked.
        this.widthPercent = Math.max(10, Math.min(200, widthPercent));
        this.heightPercent = Math.max(10, Math.min(200, heightPercent));
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
