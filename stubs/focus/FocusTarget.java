package focus;

/**
 * Stand-in for the focus library's callback asked whether focus stops at an edge; true means the
 * move was handled there.
 */
public interface FocusTarget {
    boolean isAtEdge();
}
