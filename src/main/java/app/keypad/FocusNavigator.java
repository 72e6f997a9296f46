/*
 * Moves D-pad focus across a GridLayout that shows a window of result items, where each cell's
 * absolute position is firstIndex plus its child index. TvLinearLayout calls handleNavigation for
 * direction keys while isFocusInside is true. handleNavigation finds the focused cell and asks
 * MoveCalculator for a target. It then focuses a rendered child, shifts the page window and
 * re-renders through firstTarget, loads more through fallbackTarget, or hands focus to lastFocused
 * or fallbackGroup. lockDescendantFocus and unlockDescendantFocus share focusLocked and
 * savedFocusability, so a lock needs a later unlock to restore the container's original setting.
 */
package app.keypad;

import com.peldevia.tvbox.R;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.image.FocusMove;
import app.image.LayoutScrollTask;
import app.image.MoveCalculator;
import app.image.TextChip;

// 搜索结果网格的方向键焦点导航
public final class FocusNavigator {
        /**
         * Cells rendered for the current window; child index i shows absolute position firstIndex
         * + i.
         */
        public GridLayout gridLayout;
        /**
         * Its first child receives focus when direction 1 is pressed from column 0 of the grid.
         */
        public GridLayout fallbackGroup;
        public android.widget.LinearLayout container;
        /**
         * True while container blocks descendant focus; it also keeps savedFocusability from being
         * captured twice.
         */
        public boolean focusLocked;
        public int savedFocusability;
        /**
         * Receives focus, or a stored position tag, when direction 4 finds no target in the grid.
         */
        public TextChip lastFocused;
        public int firstIndex;
        /**
         * Lower bound on the item count passed to MoveCalculator.
         */
        public int minCount;
        /**
         * computeTargetIndex uses this absolute position when no cell has focus, and treats a
         * negative value as unset.
         */
        public int lastIndex;
        /**
         * When set, a move to a cell outside the rendered ones shifts its pageState window and
         * re-renders.
         */
        public NavParams firstTarget;
        /**
         * When set, a direction 4 press with no target calls its tab's loadMoreResults.
         */
        public NavParams fallbackTarget;

        /**
         * Reads the Integer tag under R.id.b4; a null view or a missing or non-Integer tag gives
         * -1.
         */
        public static int getTagPosition(View view) {
            if (view != null) {
                Object tag = view.getTag(R.id.b4);
                if (tag instanceof Integer) {
                    return (Integer) tag;
                }
            }
            return -1;
        }

        /**
         * Prefers the grid's own focused view, but indexOfChild only matches direct children. A
         * nested or absent focus therefore falls back to the root view's focus, which also counts
         * only when it is a direct child. Returns null without a grid or with no focused cell.
         */
        public final View findCurrentFocus() {
            GridLayout grid = this.gridLayout;
            if (grid == null) {
                return null;
            }
            View focus = grid.findFocus();
            int index = -1;
            if (focus == null) {
                index = -1;
            } else {
                index = this.gridLayout.indexOfChild(focus);
            }
            if (index >= 0) {
                return focus;
            }
            View root = this.gridLayout.getRootView();
            focus = root == null ? null : root.findFocus();
            if (focus != null && this.gridLayout.indexOfChild(focus) >= 0) {
                return focus;
            }
            return null;
        }

        /**
         * Returns true when the key is consumed. Positions are absolute item indexes, and a child
         * index is the position minus firstIndex.
         */
        public final boolean handleNavigation(int keyCode) {
            int direction = SearchTab.keyCodeToDirection(keyCode);
            if (direction == 0) {
                return false;
            }
            // Blocks the container's descendants from taking focus before any focus change below;
            // a second call leaves the saved setting alone.
            lockDescendantFocus();
            GridLayout grid = gridLayout;
            int currentIdx = -1;
            if (grid != null) {
                View focus = findCurrentFocus();
                int focusIdx = -1;
                if (focus == null) {
                    focusIdx = -1;
                } else {
                    focusIdx = gridLayout.indexOfChild(focus);
                }
                if (focusIdx >= 0) {
                    currentIdx = focusIdx;
                }
            }
            // No focused cell: start from lastIndex (or firstIndex), clamped into the rendered
            // children.
            if (currentIdx < 0) {
                currentIdx = computeTargetIndex();
            }
            // Nothing to focus (no grid or an empty grid): directions 2, 3 and 4 are still
            // consumed, and the others return false so the key goes on to the default dispatch.
            if (currentIdx < 0) {
                if (direction != 3 && direction != 4 && direction != 2) {
                    return false;
                }
                return true;
            }
            int columns = Math.max(1, gridLayout.getColumnCount());
            int tag = getTagPosition(findCurrentFocus());
            // A cell without a position tag is taken as firstIndex plus its child index.
            if (tag < 0) {
                // For example, firstIndex 24 and child index 3 give position 27.
                tag = firstIndex + Math.max(0, currentIdx);
            }
            int savedPos = tag;
            // Kept even when the move finds no target, so a later computeTargetIndex falls back to
            // this cell.
            lastIndex = savedPos;
            // The count is at least the end of the rendered cells, so a move among them is allowed
            // even when minCount is smaller.
            MoveCalculator calculator = new MoveCalculator(
                    Math.max(gridLayout.getChildCount() + firstIndex, minCount),
                    savedPos,
                    columns
            );
            // Example count: 10 children, firstIndex 24 and minCount 30 give max(34, 30) = 34.
            FocusMove move = calculator.resolveMove(direction);
            if (move.hasTarget()) {
                int targetPos = move.targetIndex;
                // Converts back to a child index; a value outside 0..childCount-1 means the target
                // is not rendered.
                int targetIdx = targetPos - firstIndex;
                if (targetIdx >= 0 && targetIdx < gridLayout.getChildCount()) {
                    View target = gridLayout.getChildAt(targetIdx);
                    SearchTab.forceFocus(target);
                    // Does nothing if the lock is still held; otherwise it saves the setting and
                    // blocks again.
                    lockDescendantFocus();
                    lastIndex = targetPos;

                    // 目标位于第一行时，交给最近的 LinearLayout 祖先处理
                    GridLayout currentGrid = gridLayout;
                    View targetView = target;
                    if (currentGrid != null && targetView != null) {
                        int pos = currentGrid.indexOfChild(targetView);
                        int cols = Math.max(1, currentGrid.getColumnCount());
                        // pos < cols means the child sits in the first row, e.g. children 0 to 5
                        // with 6 columns.
                        if (pos >= 0 && pos < cols) {
                            // 查找最近的 LinearLayout 祖先
                            View parent = currentGrid;
                            while (parent != null && !(parent instanceof android.widget.LinearLayout)) {
                                ViewParent vp = parent.getParent();
                                parent = vp instanceof View ? (View) vp : null;
                            }
                            if (parent instanceof android.widget.LinearLayout) {
                                android.widget.LinearLayout sv = (android.widget.LinearLayout) parent;
                                // post runs the scroll later on the UI thread's queue; the key is
                                // consumed whether or not a LinearLayout ancestor exists.
                                sv.post(new LayoutScrollTask(sv, 5));
                                return true;
                            }
                        }
                    }

                    return true;
                }

                // 目标不在当前显示窗口内：移动窗口后重新渲染
                if (firstTarget != null) {
                    int position = move.targetIndex;
                    NavParams p = firstTarget;
                    // updateWindowStart returns true only when windowStart actually moved.
                    // Re-rendering is therefore skipped when the position already lies in the
                    // 24-item window or the list holds 24 items or fewer. The key is consumed
                    // either way.
                    if (p.pageState.updateWindowStart(position)) {
                        p.tab.renderResults(p.context, p.apiClient, p.resultsContainer, p.pageState, p.statusText,
                                p.resultsGrid, p.requestCounter, true, position, p.focusResults);
                    }
                    return true;
                }
                // Without firstTarget, a target that is not rendered is still consumed and focus
                // stays put.
                return true;
            }

            // No target from MoveCalculator: direction 4 goes to lastFocused if it can take focus;
            // otherwise it falls through to the final return false.
            if (direction == 4) {
                View fv = lastFocused;
                if (fv != null && fv.isFocusable()) {
                    int pageStart = Math.max(0, tag);
                    View v = lastFocused;
                    if (v != null) {
                        // Stores the current position, floored at 0, under R.id.b6 on lastFocused.
                        v.setTag(R.id.b6, Integer.valueOf(pageStart));
                    }
                    NavParams p = fallbackTarget;
                    if (p != null) {
                        SearchTab tab = p.tab;
                        // Receives tag rather than pageStart, so the value passed here is not
                        // floored at 0.
                        tab.loadMoreResults(
                                p.context, p.apiClient, p.resultsContainer, p.pageState,
                                p.statusText, p.resultsGrid, p.requestCounter, p.focusResults, tag);
                        lockDescendantFocus();
                        return true;
                    }
                    // Without fallbackTarget, focus moves straight to lastFocused.
                    SearchTab.forceFocus(lastFocused);
                    lockDescendantFocus();
                    return true;
                }
            }

            // Directions 3 and 2 without a target are consumed, and focus stays on the current
            // cell.
            if (direction == 3) {
                return true;
            }

            if (direction == 1) {
                // The column comes from the absolute position: position 30 with 6 columns is
                // column 0 and 31 is column 1. Only column 0 leaves the grid.
                int col = Math.max(0, tag) % columns;
                if (col == 0 && fallbackGroup != null && fallbackGroup.getChildCount() > 0) {
                    // Restores the container's saved focusability before focusing outside the
                    // grid, so fallbackGroup's child is not blocked if it lies inside the
                    // container.
                    unlockDescendantFocus();
                    View child = fallbackGroup.getChildAt(0);
                    SearchTab.forceFocus(child);
                    return true;
                }
                return true;
            }

            if (direction == 2) {
                return true;
            }

            // Reached only by direction 4 when lastFocused is null or not focusable, or by a
            // direction other than 1 to 4.
            return false;
        }

        // 阻止容器内子 View 获取焦点，并记住原来的设置
        public final void lockDescendantFocus() {
            ViewGroup group = container;
            // Only the first lock saves the setting. Saving again would capture
            // FOCUS_BLOCK_DESCENDANTS, and unlock could not restore the original.
            if (focusLocked) {
                return;
            }
            savedFocusability = group.getDescendantFocusability();
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            focusLocked = true;
        }

        /**
         * Picks the child index to focus when none is focused: lastIndex, or firstIndex when unset,
         * made relative and clamped. Example: firstIndex 24, lastIndex 40 and 10 children give 16,
         * clamped to 9. Returns -1 when there is no grid or no children.
         */
        public final int computeTargetIndex() {
            ViewGroup grid = gridLayout;
            if (grid == null || (grid.getChildCount() <= 0)) {
                return -1;
            }
            int target = lastIndex < 0 ? firstIndex : lastIndex;
            target -= firstIndex;
            return Math.max(0, Math.min(target, grid.getChildCount() - 1));
        }

        /**
         * Counts as inside while the lock is held, when the focused view is lastFocused, or when
         * the grid is the focused view or one of its ancestors. Unlike findCurrentFocus, nested
         * descendants count here.
         */
        public final boolean isFocusInside() {
            if (focusLocked) {
                return true;
            }
            GridLayout grid = gridLayout;
            if (grid == null || grid.getRootView() == null) {
                return false;
            }
            View rootFocus = grid.getRootView().findFocus();
            if (rootFocus == null) {
                return false;
            }
            if (rootFocus == lastFocused) {
                return true;
            }
            View current = rootFocus;
            while (current != null) {
                if (current == grid) {
                    return true;
                }
                ViewParent parent = current.getParent();
                current = (parent instanceof View) ? (View) parent : null;
            }
            return false;
        }

        // 恢复容器原来的子 View 焦点设置
        public final void unlockDescendantFocus() {
            // Without a held lock there is no saved value to restore, so the container is left
            // untouched.
            if (!focusLocked) {
                focusLocked = false;
                return;
            }
            container.setDescendantFocusability(savedFocusability);
            focusLocked = false;
        }
    }
