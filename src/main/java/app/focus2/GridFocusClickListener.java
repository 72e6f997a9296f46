/*
 * Click listener that moves focus into a grid by requesting focus on its first child, whichever
 * view was clicked. Every mode takes this same path, and with an empty grid a click does nothing.
 */
package app.focus2;

import android.view.View;
import android.widget.GridLayout;

public final class GridFocusClickListener implements View.OnClickListener {
    public final GridLayout grid;
    /**
     * Recorded by the constructor; each value, including any above 2, leads to the same
     * first-child focus request.
     */
    public final int mode;

    public GridFocusClickListener(GridLayout gridLayout, int mode2) {
        this.mode = mode2;
        this.grid = gridLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Guards getChildAt(0), which returns null on an empty grid and would make the
                // requestFocus call throw.
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return;
                }
                return;
            case 1:
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return;
                }
                return;
            case 2:
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return;
                }
                return;
            default:
                if (this.grid.getChildCount() > 0) {
                    this.grid.getChildAt(0).requestFocus();
                    return;
                }
                return;
        }
    }
}
