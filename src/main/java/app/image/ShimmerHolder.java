/*
 * Holds the single process-wide animator shared by all shimmer drawables.
 */
package app.image;

public abstract class ShimmerHolder {
    public static final ShimmerAnimator animator =
            new ShimmerAnimator();
}
