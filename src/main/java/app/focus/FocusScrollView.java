/*
 * A ScrollView for directional-key browsing that keeps focus on an item of the active grid group
 * while the PageWindow in pager holds a target. dispatchKeyEvent sends each key-down through
 * handleKey. handleKey tries row handling for views outside the group (focusPrevious, which
 * delegates to BrowsePage.handleKey), then grid moves (handleNavigationKey, which delegates to the
 * BrowsePage helper). Focus requests and focus searches that land in container but outside
 * activeGroup are sent back to the grid item chosen from pager.focusedIndex or pager.pendingIndex.
 * Automatic scrolling toward such views is suppressed. The public fields container, activeGroup,
 * pager, dataSource and overlay are set from outside, and while activeGroup or pager is null
 * several overrides fall back to plain ScrollView behaviour.
 */
package app.focus;

import app.layout.LayoutFactory;
import app.api.ApiClient;
import app.home2.ScreenTask;
import app.text.TextFactory;
import ui.ViewUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class FocusScrollView extends ScrollView {
    public final BrowsePage helper;
    public final ScreenTask callback;
    public LinearLayout overlay;
    /**
     * Outer layout holding the rows; views under it but outside activeGroup get no automatic
     * scrolling, and while the pager has a target they lose focus back to the grid.
     */
    public KeyAwareLayout container;
    public LinearLayout activeGroup;
    public ApiClient dataSource;
    /**
     * Chooses the grid child to focus: focusedIndex counts within the current window, pendingIndex
     * is an absolute list position.
     */
    public PageWindow pager;
    public LinearLayout pendingView;

    public FocusScrollView(Context view, ScreenTask previewCell, BrowsePage browseController) {
        super(view);
        callback = previewCell;
        helper = browseController;
    }

    public boolean handleKey(KeyEvent keyEvent) {
        // Only a key-down (action 0) with direction code 4 qualifies, and only while focus is in
        // container but outside activeGroup.
        if (keyEvent != null && keyEvent.getAction() == 0 && BrowsePage.keyCodeToDirection(keyEvent.getKeyCode()) == 4 && container != null && activeGroup != null) {
            View childView = findFocus();
            if (childView != null && BrowsePage.isDescendantOf(childView, container) && !BrowsePage.isDescendantOf(childView, activeGroup)) {
                View currentView = childView;
                // climb to the row whose parent sits directly inside the container
                while (true) {
                    boolean hasViewParent = currentView.getParent() instanceof View;
                    if (!hasViewParent) {
                        currentView = null;
                        break;
                    }
                    View view = (View) currentView.getParent();
                    // Ends with currentView as the row whose parent is a direct child of
                    // container; if View parents run out first, currentView becomes null and the
                    // checks below fail.
                    if (view.getParent() == container) break;
                    currentView = view;
                }
                if (currentView instanceof LinearLayout && currentView.getParent() instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) currentView.getParent();
                    int index = linearLayout.indexOfChild(currentView);
                    if (index >= 0) {
                        int childCount = linearLayout.getChildCount();
                        // nextIndex is -1 for the last row or a lone row: with 3 rows, index 2
                        // gives -1 and index 1 gives 2, and only -1 hands the key to
                        // focusPrevious.
                        int nextIndex = childCount > 1 && index >= 0 && index < childCount - 1 ? index + 1 : -1;
                        if (nextIndex < 0 && focusPrevious(keyEvent.getKeyCode(), keyEvent)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Next comes grid navigation; if that declines, the key goes to the row handler and then
        // to ScrollView's own dispatch.
        if (keyEvent != null && keyEvent.getAction() == 0 && handleNavigationKey(keyEvent.getKeyCode())) {
            return true;
        }
        if (keyEvent != null && keyEvent.getAction() == 0) {
            int direction;
            boolean supported = activeGroup != null && pager != null && pager.hasTarget && (direction = BrowsePage.keyCodeToDirection(keyEvent.getKeyCode())) != 0 && ViewUtils.isSupportedType(direction, false);
            if (supported && handleNavigationKey(keyEvent.getKeyCode())) {
                return true;
            }
        }
        return keyEvent != null && keyEvent.getAction() == 0 && focusPrevious(keyEvent.getKeyCode(), keyEvent);
    }

    /**
     * Row-level handling for focus in the container's rows rather than the active group; it
     * returns false, leaving the key unconsumed, when container is not showing or focus is
     * elsewhere.
     */
    public boolean focusPrevious(int keyCode, KeyEvent keyEvent) {
        if (!LayoutFactory.isShowing(container)) {
            return false;
        }
        View childView = findFocus();
        if (childView == null || !BrowsePage.isDescendantOf(childView, container)) {
            return false;
        }
        if (activeGroup != null && BrowsePage.isDescendantOf(childView, activeGroup)) {
            return false;
        }
        View row = childView;
        // Same climb as in handleKey, but it stops at the topmost view when parents run out, and
        // the instanceof checks below then reject that case.
        while (row.getParent() instanceof View && ((View) row.getParent()).getParent() != container) {
            row = (View) row.getParent();
        }
        if (row instanceof LinearLayout && row.getParent() instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) row;
            LinearLayout rows = (LinearLayout) row.getParent();
            int index = rows.indexOfChild(linearLayout);
            if (index < 0) {
                return false;
            }
            // previousRow stays null for the first row, or when the row above is not a
            // LinearLayout.
            LinearLayout previousRow = null;
            if (index > 0 && rows.getChildAt(index - 1) instanceof LinearLayout) {
                previousRow = (LinearLayout) rows.getChildAt(index - 1);
            }
            return BrowsePage.handleKey(linearLayout, rows, this, container, previousRow, index, rows.getChildCount(), childView, callback, childView, keyCode, keyEvent);
        }
        return false;
    }

    /**
     * Moves or activates grid items inside activeGroup; it needs activeGroup, pager and
     * dataSource, and acts only when focus is already in the group or the pager has a target.
     */
    public boolean handleNavigationKey(int keyCode) {
        if (activeGroup == null || pager == null || dataSource == null) {
            return false;
        }
        View focused = this.findFocus();
        boolean inGroup = focused != null && BrowsePage.isDescendantOf(focused, activeGroup);
        if (!inGroup && !pager.hasTarget) {
            return false;
        }
        if (TextFactory.isSelectKey(keyCode)) {
            // Outside the group, the select key clicks the grid item the pager marks as focused,
            // not the view holding focus.
            View target = inGroup ? focused : this.findItemView(BrowsePage.findGrid(activeGroup));
            if (target != null) {
                target.performClick();
                return true;
            }
            return false;
        }
        int direction = BrowsePage.keyCodeToDirection(keyCode);
        if (direction == 0) {
            return false;
        }
        GridLayout grid = null;
        if (inGroup) {
            // nearest GridLayout above the focused view
            View ancestor = focused;
            while (ancestor != null && ancestor.getParent() instanceof View) {
                ancestor = (View) ancestor.getParent();
                if (ancestor instanceof GridLayout) {
                    grid = (GridLayout) ancestor;
                    break;
                }
            }
        }
        if (grid == null) {
            grid = BrowsePage.findGrid(activeGroup);
        }
        if (grid == null) {
            return false;
        }
        // The focused view is resolved to the grid's direct child; if that fails, the grid's own
        // focused descendant is tried.
        View current = null;
        if (inGroup) {
            View child = BrowsePage.findChildOf(grid, focused);
            if (child == null || grid.indexOfChild(child) < 0) {
                child = BrowsePage.findChildOf(grid, grid.findFocus());
                if (child == null || grid.indexOfChild(child) < 0) {
                    child = null;
                }
            }
            current = child;
        }
        // With no resolvable current cell, the item at pager.focusedIndex is the starting point.
        View target = current == null || grid.indexOfChild(current) < 0 ? this.findItemView(grid) : current;
        if (target == null || grid.indexOfChild(target) < 0) {
            // When there is no valid starting cell, selectClamped picks one and the key still
            // counts as handled.
            BrowsePage.selectClamped(activeGroup, grid, pager);
            return true;
        }
        // Returns false when helper is null, so handleKey goes on to its later steps.
        return helper != null && helper.handleDpadNavigation(this.getContext(), dataSource, this, activeGroup, pager, pendingView, grid, target, direction);
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta stops ScrollView from scrolling to reveal views in container outside the
        // active group; requestChildRectangleOnScreen declines the same views.
        int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        View focused = this.findFocus();
        if (focused != null && container != null && activeGroup != null && BrowsePage.isDescendantOf(focused, container) && !BrowsePage.isDescendantOf(focused, activeGroup)) {
            delta = 0;
        }
        return delta;
    }

    /**
     * Moves focus back to a grid item. The candidates, in order: the item at focusedIndex, the
     * item at pendingIndex minus offset, focusedIndex again through validIndex, then the grid's
     * first child.
     */
    public void restoreFocus() {
        this.focusCurrentItem();
        GridLayout grid = LayoutFactory.isShowing(activeGroup) ? BrowsePage.findGrid(activeGroup) : null;
        if (grid == null || grid.getChildCount() <= 0) {
            return;
        }
        View item = this.findItemView(grid);
        if (item == null) {
            // With pendingIndex 53 and offset 48, grid child 5 is chosen if the window and the
            // grid both hold more than 5 entries.
            int index = pager != null && pager.pendingIndex >= 0 ? pager.validIndex(pager.pendingIndex - pager.offset) : -1;
            if (index >= 0 && index < grid.getChildCount()) {
                item = grid.getChildAt(index);
            }
        }
        if (item == null) {
            int index = pager == null ? -1 : pager.focusedIndex;
            index = pager == null ? -1 : pager.validIndex(index);
            if (index >= 0 && index < grid.getChildCount()) {
                item = grid.getChildAt(index);
            }
        }
        View view = item == null ? grid.getChildAt(0) : item;
        BrowsePage.scrollToChild(this, activeGroup, view);
        // If the chosen view cannot take focus, its direct child in the grid is tried, and failing
        // that selectClamped runs with no pager.
        if (view.requestFocus()) return;
        LinearLayout group = activeGroup;
        View child = BrowsePage.findChildOf(grid, view);
        if (child != null && grid.indexOfChild(child) >= 0) {
            child.requestFocus();
        } else {
            BrowsePage.selectClamped(group, grid, null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Keys that handleKey consumes never reach ScrollView's default key handling.
        if (this.handleKey(keyEvent)) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Does nothing without a pager target. Otherwise it makes the overlay's children unfocusable,
     * then scrolls to and focuses the pending item, falling back to focusedIndex.
     */
    public void focusCurrentItem() {
        if (pager != null) {
            if (!pager.hasTarget) {
                return;
            }
            BrowsePage.setChildrenFocusable(overlay, false);
            GridLayout grid = LayoutFactory.isShowing(activeGroup) ? BrowsePage.findGrid(activeGroup) : null;
            if (grid == null || grid.getChildCount() <= 0) return;
            int index = pager.pendingIndex < 0 ? -1 : pager.validIndex(pager.pendingIndex - pager.offset);
            if (index < 0) {
                index = pager.validIndex(pager.focusedIndex);
            }
            // The grid can have fewer children than the window, so an index past its child count
            // is skipped.
            if (index < 0 || index >= grid.getChildCount()) return;
            View child = grid.getChildAt(index);
            BrowsePage.scrollToChild(this, activeGroup, child);
            child.requestFocus();
        }
    }

    /**
     * Maps pager.focusedIndex to a grid child; returns null with no grid or pager, a negative
     * index, or an index outside the current window or the grid's children.
     */
    public View findItemView(GridLayout gridLayout) {
        if (gridLayout == null) {
            return null;
        }
        if (pager == null) {
            return null;
        }
        int focused = this.pager.focusedIndex;
        if (focused < 0) {
            return null;
        }
        int index = this.pager.validIndex(focused);
        if (index < 0 || index >= gridLayout.getChildCount()) {
            return null;
        }
        return gridLayout.getChildAt(index);
    }

    @Override
    public View focusSearch(View view, int direction) {
        // 33 is View.FOCUS_UP
        if (activeGroup != null && pager != null && pager.hasTarget && direction != 33) {
            return this.findItemView(BrowsePage.findGrid(activeGroup));
        }
        view = super.focusSearch(view, direction);
        // A normal search result in container but outside the group is replaced by the pager's
        // item after that item is refocused.
        if (this.isOutsideActiveGroup(view)) {
            this.focusCurrentItem();
            view = this.findItemView(BrowsePage.findGrid(activeGroup));
        }
        return view;
    }

    public void setOverlayHidden(boolean hidden) {
        if (overlay != null) {
            // 8 and 0 are View.GONE and View.VISIBLE; the parent re-lays out because the overlay's
            // space changes.
            overlay.setVisibility(hidden ? 8 : 0);
            if (this.getParent() instanceof View) {
                ((View) this.getParent()).requestLayout();
            }
        }
    }

    public boolean isOutsideActiveGroup(View view) {
        // True only when the pager has a target and view sits in container but not in activeGroup;
        // focusSearch and requestChildFocus use it to pull focus back.
        return activeGroup != null && pager != null && pager.hasTarget && view != null && container != null && BrowsePage.isDescendantOf(view, container) && !BrowsePage.isDescendantOf(view, activeGroup);
    }

    @Override
    public void requestChildFocus(View view, View view2) {
        if (activeGroup != null && view2 != null) {
            // Focus moving within the group keeps the overlay unfocusable and scrolls the new view
            // into place.
            if (BrowsePage.isDescendantOf(view2, activeGroup)) {
                BrowsePage.setChildrenFocusable(overlay, false);
                // The focus chain up to the window must hold the card, or keys reach no view.
                super.requestChildFocus(view, view2);
                BrowsePage.scrollToChild(this, activeGroup, view2);
                return;
            }
            // Focus entering the container outside the group is refused: super is skipped and
            // restoreFocus moves focus to a grid item.
            if (this.isOutsideActiveGroup(view2)) {
                this.restoreFocus();
                return;
            }
            if (activeGroup != null && pager != null && pager.hasTarget && container != null && BrowsePage.isDescendantOf(view2, container) && !BrowsePage.isDescendantOf(view2, activeGroup)) {
                this.restoreFocus();
                return;
            }
            View view3 = view2;
            boolean inContainer = container != null && BrowsePage.isDescendantOf(view3, container) && !BrowsePage.isDescendantOf(view3, activeGroup);
            if (inContainer) {
                if (!inContainer) {
                    return;
                }
                super.requestChildFocus(view, view2);
                return;
            } else {
                super.requestChildFocus(view, view2);
                if (container != null && BrowsePage.isDescendantOf(view3, container)) {
                    // reset the nearest enclosing ScrollView to the top
                    while (view3 != null && !(view3 instanceof ScrollView)) {
                        view3 = view3.getParent() instanceof View ? (View) view3.getParent() : null;
                    }
                    view = view3 instanceof ScrollView ? (ScrollView) view3 : null;
                    if (view == null || view.getScrollY() == 0) return;
                    view.scrollTo(0, 0);
                }
                return;
            }
        }
        // With no activeGroup, or no focused view, the default ScrollView behaviour applies.
        super.requestChildFocus(view, view2);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View view, Rect rect, boolean immediate) {
        // Falls back to the requesting view when nothing has focus yet.
        View focused = this.findFocus();
        if (focused == null) {
            focused = view;
        }
        // Declines the scroll for such views; unlike computeScrollDeltaToGetChildRectOnScreen,
        // this also holds when activeGroup is null.
        if (container != null && focused != null && BrowsePage.isDescendantOf(focused, container) && (activeGroup == null || !BrowsePage.isDescendantOf(focused, activeGroup))) {
            return false;
        }
        return super.requestChildRectangleOnScreen(view, rect, immediate);
    }
}
