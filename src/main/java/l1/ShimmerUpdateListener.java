package l1;

import android.animation.ValueAnimator;

import app.player.ShimmerTextView;

/**
 * Animator listener of a shimmering text: kind 2 moves a ShimmerTextView's gradient band to the
 * animator's current value (0..1) and redraws it.
 */
public final class ShimmerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public ShimmerUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ShimmerTextView view = (ShimmerTextView) target;
        // A late frame after stopping must not bring the shader back.
        if (!view.running) {
            return;
        }
        view.progress = (Float) animation.getAnimatedValue();
        view.updateShader();
        view.invalidate();
    }
}
