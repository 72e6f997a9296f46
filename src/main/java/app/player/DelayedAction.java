/*
 * Runnable that applies a deferred update to a ShimmerTextView, picked by kind. Kind 0 only
 * refreshes the shader. Any other kind first makes sure the animator exists and runs if the view
 * is running, then refreshes the shader and redraws.
 */
package app.player;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final ShimmerTextView owner;

    public DelayedAction(ShimmerTextView paramShimmerTextView, int paramInt) {
        this.kind = paramInt;
        this.owner = paramShimmerTextView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.updateShader();
                return;
            default: {
                ShimmerTextView shimmerTextView = this.owner;
                // The animator is started only when it has not started yet, so posting this action
                // again does not restart a running animation.
                if (shimmerTextView.running) {
                    shimmerTextView.initAnimator();
                    if (!shimmerTextView.animator.isStarted()) shimmerTextView.animator.start();
                }
                shimmerTextView.updateShader();
                shimmerTextView.invalidate();
                return;
            }
        }
    }
}
