package app.catalog;

/** A boot-config notice: its text and the count that SiteConfig checks. */
public final class Notice {
    public final String text;
    public final int count;

    public Notice(String text, int count) {
        this.text = text == null ? "" : text;
        this.count = count;
    }
}
