package page;

/** The page of a paged list the player page shows. */
public final class ContentPage {
    public int index;
    public int total;
}
