/*
 * FocusBoundary over two LinearLayouts whose behaviour depends on which constructor built it. Mode
 * 0 focuses the first child of the first layout, falls back to the second layout's first child,
 * and returns false only if both are empty. Mode 1 requires a non-empty first layout and then
 * passes the decision to HomePage.requestFocusAtIndex with both layouts.
 */
package app.focus2;

import android.widget.LinearLayout;

import app.home.HomePage;
import app.image.FocusBoundary;

public final class PairFocusRequester implements FocusBoundary {
    public final LinearLayout first;
    public final LinearLayout second;
    public final int mode;

    public PairFocusRequester(LinearLayout left, LinearLayout right) {
        this.mode = 0;
        this.first = left;
        this.second = right;
    }

    @Override
    public final boolean isAtEdge() {
        switch (this.mode) {
            case 0:
                // Example: with the first layout empty and the second holding three children,
                // focus goes to the second layout's child 0 and the result is true.
                if (this.first.getChildCount() > 0) {
                    this.first.getChildAt(0).requestFocus();
                    return true;
                } else if (this.second.getChildCount() <= 0) {
                    return false;
                } else {
                    this.second.getChildAt(0).requestFocus();
                    return true;
                }
            default:
                // Mode 1 tolerates a null first layout and returns false, whereas mode 0
                // dereferences both layouts without a check.
                if (this.first == null || this.first.getChildCount() <= 0) {
                    return false;
                }
                return HomePage.requestFocusAtIndex(this.first, this.second);
        }
    }

    public PairFocusRequester(HomePage homePage, LinearLayout linearLayout, LinearLayout linearLayout2) {
        this.mode = 1;
        this.first = linearLayout;
        this.second = linearLayout2;
    }
}
