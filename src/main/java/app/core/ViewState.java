package app.core;

/** A media item's descriptive state: its title (ContentKey.pageKey); EMPTY has none. */
public final class ViewState {
    public static final ViewState EMPTY = new ViewState("");

    public final String title;

    public ViewState(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewState && ((ViewState) o).title.equals(title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
