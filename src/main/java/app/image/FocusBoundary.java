package app.image;

/**
 * Edge callback. Returning true consumes the key, unless a caller consumes it regardless.
 */
public interface FocusBoundary {
    /**
     * Called when navigation reaches an edge.
     *
     * <p>Returns whether the key event is consumed.
     */
    boolean isAtEdge();
}
