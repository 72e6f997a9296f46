/*
 * FocusBoundary for a LinearLayout whose edge check tries to move focus into the layout and
 * reports whether it found a target. The mode fixed at construction picks the target: the first
 * child, a descendant carrying one of four string tags, or a lookup delegated to
 * ViewUtils.requestFirstFocus or SearchTab.focusFirstResult. Branches that find nothing return
 * false and leave focus where it was.
 */
package app.focus2;

import android.view.View;
import android.widget.LinearLayout;

import app.image.FocusBoundary;
import app.keypad.SearchTab;
import ui.ViewUtils;

public final class LinearFocusRequester implements FocusBoundary {
    public final LinearLayout layout;
    /**
     * Values 0 to 13 have their own branches; any other value falls to the default, which behaves
     * like modes 8, 12 and 13.
     */
    public final int mode;

    public LinearFocusRequester(LinearLayout layout2, int mode2) {
        this.mode = mode2;
        this.layout = layout2;
    }

    @Override
    public final boolean isAtEdge() {
        switch (this.mode) {
            case 0:
                // Modes 0, 1 and 4 do not check for a null layout and throw a NullPointerException
                // on one, unlike modes 8, 12, 13 and the default.
                if (this.layout.getChildCount() > 0) {
                    // Returning true means focus was requested, even if the child declined it
                    // because it is not focusable.
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 1:
                if (this.layout.getChildCount() > 0) {
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 2:
                // findViewWithTag checks the layout itself and then its descendants depth-first,
                // matching the tag with equals, and returns null when nothing matches.
                View findViewWithTag2 = this.layout.findViewWithTag("first_module_focus");
                if (findViewWithTag2 != null) {
                    findViewWithTag2.requestFocus();
                    return true;
                }
                return false;
            case 3:
                View findViewWithTag3 = this.layout.findViewWithTag("profile_recent_first");
                if (findViewWithTag3 != null) {
                    findViewWithTag3.requestFocus();
                    return true;
                }
                return false;
            case 4:
                if (this.layout.getChildCount() > 0) {
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 5:
                View findViewWithTag4 = this.layout.findViewWithTag("profile_quick_first");
                if (findViewWithTag4 != null) {
                    findViewWithTag4.requestFocus();
                    return true;
                }
                return false;
            case 6:
                View findViewWithTag5 = this.layout.findViewWithTag("first_content_focus");
                if (findViewWithTag5 != null) {
                    findViewWithTag5.requestFocus();
                    return true;
                }
                return false;
            case 7:
                // Returns whatever ViewUtils reports from its own search of the layout.
                return ViewUtils.requestFirstFocus(this.layout);
            case 8:
                // The null check lets this mode run before a layout exists, returning false
                // instead of throwing.
                if (this.layout != null && this.layout.getChildCount() > 0) {
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 9:
                // Modes 9, 10 and 11 all share this SearchTab lookup and return its answer.
                return SearchTab.focusFirstResult(this.layout);
            case 10:
                return SearchTab.focusFirstResult(this.layout);
            case 11:
                return SearchTab.focusFirstResult(this.layout);
            case 12:
                if (this.layout != null && this.layout.getChildCount() > 0) {
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            case 13:
                if (this.layout != null && this.layout.getChildCount() > 0) {
                    this.layout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            default:
                if (this.layout == null || this.layout.getChildCount() <= 0) {
                    return false;
                }
                this.layout.getChildAt(0).requestFocus();
                return true;
        }
    }
}
