/*
 * FocusBoundary whose edge check pulls focus onto a grid's first child. isAtEdge returns true when
 * it made that request and false when the grid is empty, so the caller can tell whether focus was
 * moved.
 */
package app.focus2;

import android.widget.GridLayout;

import app.image.FocusBoundary;

public final class GridFocusRequester implements FocusBoundary {
    public final GridLayout grid;
    public final int mode;

    public GridFocusRequester(GridLayout gridLayout, int mode2) {
        this.mode = mode2;
        this.grid = gridLayout;
    }

    @Override
    public final boolean isAtEdge() {
        switch (this.mode) {
            case 0:
                // The result reports whether a request was made, not whether requestFocus
                // succeeded, since its return value is ignored.
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 1:
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            default:
                if (this.grid.getChildCount() <= 0) {
                    return false;
                }
                this.grid.getChildAt(0).requestFocus();
                return true;
        }
    }
}
