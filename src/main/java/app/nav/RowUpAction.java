package app.nav;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.home.HomePage;
import app.image.FocusBoundary;
import app.image.TextChip;

/**
 * D-pad up from the top edge of a home row: the row's own refresh chip when it has one, else the
 * card in the same column of the row above, else the header tabs.
 */
public final class RowUpAction implements FocusBoundary {
    public final HomePage page;
    public final TextChip loadButton;
    public final LinearLayout previousRow;
    public final boolean firstRow;
    public final LinearLayout row;

    public RowUpAction(HomePage page, TextChip loadButton, LinearLayout previousRow, boolean firstRow, LinearLayout row) {
        this.page = page;
        this.loadButton = loadButton;
        this.previousRow = previousRow;
        this.firstRow = firstRow;
        this.row = row;
    }

    @Override
    public final boolean isAtEdge() {
        // The refresh chip sits in this row's header, so it comes before the row above.
        if (loadButton != null && loadButton.isShown() && loadButton.isEnabled() && loadButton.requestFocus()) {
            return true;
        }
        if (HomePage.requestFocusAtIndex(previousRow, row)) {
            if (firstRow) {
                // The row above the first module row is the hero block at the top of the page.
                ScrollView scroll = HomePage.findHomeScroll(row);
                if (scroll != null) {
                    scroll.smoothScrollTo(scroll.getScrollX(), 0);
                }
            }
            return true;
        }
        if (page.focusTabs != null) {
            page.focusTabs.run();
        }
        return true;
    }
}
