package app.image;

import app.input.ActionMapper;

/**
 * Maps a movement action to a neighbouring index in a row-major grid with span columns. span must
 * be at least 1, because a remainder by 0 throws ArithmeticException.
 */
public final class MoveCalculator {
    public final int itemCount;
    public final int position;
    public final int span;

    /**
     * Creates a calculator for the current focus position in a focus graph.
     *
     * @param itemCount Total number of focusable children.
     * @param position  Current focused child position.
     * @param span      Number of columns per row.
     */
    public MoveCalculator(int itemCount, int position, int span) {
        this.itemCount = itemCount;
        this.position = position;
        this.span = span;
    }

    /**
     * Resolves the next move for a movement action.
     *
     * @param action Movement action.
     * @return A move to the target index, or a boundary move when the edge is reached.
     */
    public FocusMove resolveMove(int action) {
        // An empty grid or an out-of-range position gives a boundary move that carries the same
        // action.
        if (itemCount <= 0 || position < 0 || position >= itemCount) {
            return FocusMove.ofBoundary(action);
        }
        switch (ActionMapper.toMode(action)) {
            case 0:
                // Mode 0 steps back one index unless the position starts a row. With span 3,
                // position 3 is a boundary and position 4 goes to 3.
                return position % span == 0 ? FocusMove.ofBoundary(action) : FocusMove.ofTarget(position - 1);
            case 1:
                // Mode 1 steps forward unless the next index is past the end or starts a new row.
                // With span 3, position 2 is a boundary.
                return position + 1 < itemCount && (position + 1) % span != 0
                        ? FocusMove.ofTarget(position + 1)
                        : FocusMove.ofBoundary(action);
            case 2:
                return position - span >= 0 ? FocusMove.ofTarget(position - span) : FocusMove.ofBoundary(action);
            default:
                // Other modes move one row down. A partly filled last row is a boundary: with 7
                // items and span 3, position 5 would reach 8.
                return position + span < itemCount ? FocusMove.ofTarget(position + span) : FocusMove.ofBoundary(action);
        }
    }
}
