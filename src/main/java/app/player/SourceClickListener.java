/*
 * Click handler for one entry of a source grid. It marks each TextChip whose text equals
 * sourceName as active and clears the rest, then hands the name to the selector. When the selector
 * accepts, the panel holding the grid closes: an exclusive one that is the controls layer through
 * hideCustomPanel, a non-exclusive one that is the current overlay through removeOverlay.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import app.image.TextChip;

public final class SourceClickListener implements View.OnClickListener {
    public final PlayerModuleView screen;
    public final FrameLayout container;
    public final GridLayout grid;
    public final String sourceName;
    public final StringMatcher selector;
    public final boolean exclusive;

    public SourceClickListener(PlayerModuleView screen, FrameLayout container, GridLayout grid, String sourceName, StringMatcher selector, boolean exclusive) {
        this.screen = screen;
        this.container = container;
        this.grid = grid;
        this.sourceName = sourceName;
        this.selector = selector;
        this.exclusive = exclusive;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        for (int i = 0; i < this.grid.getChildCount(); i++) {
            View childAt = this.grid.getChildAt(i);
            if (childAt instanceof TextChip) {
                TextChip textChip = (TextChip) childAt;
                boolean z = false;
                CharSequence text = ((TextView) childAt).getText();
                // The match ignores case, so "ijk" activates a chip labeled "IJK"; several chips
                // with equal text all become active.
                if (text != null && text.toString().equalsIgnoreCase(this.sourceName)) {
                    z = true;
                }
                textChip.setActive(z);
            }
        }
        if (this.selector.matches(this.sourceName)) {
            if (this.exclusive) {
                FrameLayout frameLayout = this.screen.controlsLayer;
                FrameLayout frameLayout2 = this.container;
                if (frameLayout == frameLayout2) {
                    this.screen.hideCustomPanel();
                    return;
                }
            }
            // An exclusive container that is not the controls layer stays open, as does a
            // non-exclusive one that is not the current overlay.
            if (this.exclusive || this.screen.overlayContainer != this.container) {
                return;
            }
            this.screen.removeOverlay(true);
        }
    }
}
