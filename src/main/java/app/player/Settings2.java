package app.player;

public final class Settings2 {
    public final String label;

    public final int level;
    public final int minWidth;
    public final int minHeight;
    public final int maxRetries;
    public final int version;
    public final boolean enabled;

    public Settings2(boolean paramBoolean, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        this.enabled = paramBoolean;
        // A null or blank label falls back to VodParser.customName(0). Other labels are trimmed.
        this.label = (paramString == null || paramString.trim().isEmpty()) ? VodParser.customName(0) : paramString.trim();
        // Always 3, whatever is passed.
        this.level = (paramInt1 == 3) ? paramInt1 : 3;
        // Clamped to 10..200, so 250 gives 200 and 5 gives 10.
        this.minWidth = Math.max(10, Math.min(200, paramInt2));
        this.minHeight = Math.max(10, Math.min(200, paramInt3));
        this.maxRetries = paramInt4;
        this.version = paramInt5;
    }
}
