/*
 * Handles remote key-downs for one item in a list of views, whose index is fixed at construction.
 * A confirm key clicks the item, and D-pad keys become actions 1 left, 2 right, 3 up, 4 down;
 * other keys and key-ups are not consumed. Mode 0 resolves the move with resolveLinearMove,
 * focuses the target itself and asks handleBoundary at an edge. Any other mode steps only up and
 * down and passes the move to ViewUtils.handleKeyNavigation with the four edge callbacks.
 */
package app.image;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import app.input.ActionMapper;
import app.text.TextFactory;
import ui.ViewUtils;

public final class ListFocusKeyListener implements View.OnKeyListener {
    /**
     * 0 selects the linear path with its own edge handling; every other value selects the vertical
     * path.
     */
    public final int mode;
    public final FocusBoundary rightBoundary;
    public final FocusBoundary downBoundary;
    public final FocusBoundary upBoundary;
    public final FocusBoundary leftBoundary;
    public final ArrayList<View> items;
    /**
     * Index of the item this listener belongs to inside items; it stays fixed even if items
     * changes.
     */
    public final int position;

    /**
     * @param mode          Key handling mode.
     * @param position      Current item position inside {@code items}.
     * @param rightBoundary Edge callback.
     * @param downBoundary  Edge callback.
     * @param upBoundary    Edge callback.
     * @param leftBoundary  Edge callback.
     * @param items         Children participating in key navigation.
     */
    public ListFocusKeyListener(int position, int mode, FocusBoundary rightBoundary, FocusBoundary downBoundary,
            FocusBoundary upBoundary, FocusBoundary leftBoundary, ArrayList<View> items) {
        this.mode = mode;
        this.position = position;
        this.items = items;
        this.rightBoundary = rightBoundary;
        this.downBoundary = downBoundary;
        this.upBoundary = upBoundary;
        this.leftBoundary = leftBoundary;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                // Key-up events fall through to the false return at the end.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextFactory.isConfirmKey(keyCode)) {
                        v.performClick();
                        return true;
                    }

                    // Movement actions: 1 left, 2 right, 3 up, 4 down.
                    int action = 0;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            action = 1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            action = 2;
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            action = 3;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            action = 4;
                            break;
                    }

                    if (action == 0) {
                        return false;
                    }

                    // resolveLinearMove gives a target for in-range steps and a boundary move
                    // otherwise.
                    FocusMove move = resolveLinearMove(items.size(), position, action);
                    boolean consumed;
                    if (move.hasTarget()) {
                        items.get(move.targetIndex).requestFocus();
                        consumed = true;
                    } else {
                        // Left and right edges are consumed whatever the callback returns, while
                        // up and down edges are consumed only when it returns true. The callback
                        // runs in every edge case.
                        boolean edgeConsumed = handleBoundary(ActionMapper.toMode(move.boundary));
                        consumed = move.boundary == 1
                                || move.boundary == 2
                                || edgeConsumed;
                    }

                    return consumed;
                }
                break;
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextFactory.isConfirmKey(keyCode)) {
                        v.performClick();
                        return true;
                    }

                    // Movement actions: 1 left, 2 right, 3 up, 4 down.
                    int action = 0;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            action = 1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            action = 2;
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            action = 3;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            action = 4;
                            break;
                    }

                    if (action == 0) {
                        return false;
                    }

                    // Only up and down step through the list; left and right always report an
                    // edge. With 3 items, down from position 2 gives boundary 4, and up from 0
                    // gives boundary 3.
                    FocusMove target;
                    switch (action) {
                        case 4:
                            target = position < items.size() - 1
                                    ? FocusMove.ofTarget(position + 1)
                                    : FocusMove.ofBoundary(action);
                            break;
                        case 3:
                            target = position > 0
                                    ? FocusMove.ofTarget(position - 1)
                                    : FocusMove.ofBoundary(action);
                            break;
                        default:
                            target = FocusMove.ofBoundary(action);
                            break;
                    }
                    // Both targets and boundaries go to the shared helper, with the callbacks
                    // passed in right, down, up, left order.
                    boolean handled = ViewUtils.handleKeyNavigation(
                            items, target,
                            rightBoundary, downBoundary, upBoundary, leftBoundary
                    );
                    return handled;
                }
                break;
        }

        return false;
    }

    /**
     * Lets the edge callback for a boundary move decide whether the key is consumed.
     *
     * @param boundaryMode Mode of the boundary action from {@link ActionMapper#toMode(int)}.
     * @return The callback's result.
     */
    private boolean handleBoundary(int boundaryMode) {
        // Maps the ActionMapper mode to a side: 0 up, 2 right, 3 down, anything else left. The
        // chosen callback must be non-null, since isAtEdge is called on it directly.
        FocusBoundary callback;
        switch (boundaryMode) {
            case 0:
                callback = upBoundary;
                break;
            case 2:
                callback = rightBoundary;
                break;
            case 3:
                callback = downBoundary;
                break;
            default:
                callback = leftBoundary;
                break;
        }

        return callback.isAtEdge();
    }

    /**
     * Every move starts as a boundary for the action, and an empty list or a position outside 0 to
     * itemCount-1 keeps it that way.
     */
    private FocusMove resolveLinearMove(int itemCount, int position, int action) {
        FocusMove target = FocusMove.ofBoundary(action);
        if (itemCount <= 0 || position < 0 || position >= itemCount) {
            return target;
        }

        // Mode 0 steps back and mode 1 steps forward while in range; other modes stay at the
        // boundary. With 5 items, mode 1 from 4 stays a boundary and from 2 gives target 3.
        switch (ActionMapper.toMode(action)) {
            case 0:
                if (position > 0) {
                    target = FocusMove.ofTarget(position - 1);
                }
                break;
            case 1:
                if (position < itemCount - 1) {
                    target = FocusMove.ofTarget(position + 1);
                }
                break;
            default:
                break;
        }

        return target;
    }
}
