package app.player;

/**
 * Posted to a ShimmerTextView: kind 0 draws the first frame once shimmering starts, kind 1 rebuilds
 * the gradient after the text changed (its width moves the band).
 */
public final class ShimmerTask implements Runnable {
    public final ShimmerTextView view;
    public final int kind;

    public ShimmerTask(ShimmerTextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Both kinds rebuild from the view's current size, text and progress.
        view.updateShader();
        view.invalidate();
    }
}
