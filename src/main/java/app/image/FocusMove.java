/*
 * Describes the outcome of a focus move: either a target item index, or an edge reached in a
 * direction coded 1 left, 2 right, 3 up, 4 down.
 */
package app.image;

import app.input.ActionMapper;
import java.util.Objects;

public final class FocusMove {
    public final int targetIndex;
    public final int boundary;

    public FocusMove(int targetIndex, int boundary) {
        this.targetIndex = targetIndex;
        this.boundary = boundary;
    }

    /**
     * A targetIndex of -1 makes hasTarget false.
     */
    public static FocusMove ofBoundary(int boundary) {
        return new FocusMove(-1, boundary);
    }

    /**
     * Boundary 0 marks that no edge was reached.
     */
    public static FocusMove ofTarget(int targetIndex) {
        return new FocusMove(targetIndex, 0);
    }

    public boolean hasTarget() {
        return targetIndex >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FocusMove)) {
            return false;
        }
        FocusMove other = (FocusMove) o;
        return targetIndex == other.targetIndex && boundary == other.boundary;
    }

    /**
     * Hashes boundary through ActionMapper.toHash; equal moves share a boundary, so their hashes
     * match.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetIndex, ActionMapper.toHash(boundary));
    }

    @Override
    public String toString() {
        // A boundary outside 1 to 4 prints as null.
        return "Move{"
                + (hasTarget()
                ? "targetIndex=" + targetIndex
                : "boundary=" + (boundary == 1
                ? "LEFT"
                : boundary == 2
                ? "RIGHT"
                : boundary == 3 ? "UP" : boundary == 4 ? "DOWN" : "null"))
                + '}';
    }
}
