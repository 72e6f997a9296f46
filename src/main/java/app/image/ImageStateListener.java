package app.image;

/** Hears that a poster card took focus (HomeLayout gives each card a DetailFocusListener). */
public interface ImageStateListener {
    void onItemFocused(PosterCardView item);
}
