package app.home2;

/**
 * A page view that picks its own first focus and takes the D-pad keys the activity forwards to
 * the current page (HomeLayout.focusContent and findFirstDetailView look for it).
 */
public interface PlayerView {
    boolean requestInitialFocus();
}
