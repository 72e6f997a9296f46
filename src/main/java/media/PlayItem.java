package media;

/** The item the player page was opened for. */
public final class PlayItem {
    public String id = "";
    public String title = "";
}
