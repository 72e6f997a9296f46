package app.image;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import app.text.TextFactory;
import ui.ViewUtils;

/**
 * Key listener for the grid item at a fixed index. Confirm keys click it, and d-pad keys go
 * through MoveCalculator with the stored span.
 */
public final class GridFocusKeyListener implements View.OnKeyListener {
    public final int span;
    public final int index;
    public final FocusBoundary upBoundary;
    public final FocusBoundary leftBoundary;
    public final FocusBoundary downBoundary;
    public final FocusBoundary rightBoundary;
    public final ArrayList<View> items;

    /**
     * @param index         Current item index inside {@code items}.
     * @param span          Grid span used to calculate row and column movement.
     * @param rightBoundary Edge callback.
     * @param downBoundary  Edge callback.
     * @param upBoundary    Edge callback.
     * @param leftBoundary  Edge callback.
     * @param items         Grid children participating in key navigation.
     */
    public GridFocusKeyListener(int index, int span, FocusBoundary rightBoundary, FocusBoundary downBoundary,
            FocusBoundary upBoundary, FocusBoundary leftBoundary, ArrayList<View> items) {
        this.index = index;
        this.items = items;
        this.span = span;
        this.rightBoundary = rightBoundary;
        this.downBoundary = downBoundary;
        this.upBoundary = upBoundary;
        this.leftBoundary = leftBoundary;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events pass through unconsumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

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

        // Keys other than confirm and d-pad are left to default handling.
        if (action == 0) {
            return false;
        }

        return handleDirectionalFocus(items, index, action);
    }

    /**
     * Moves focus within the grid and dispatches edge callbacks when needed.
     *
     * @param items  Grid children participating in key navigation.
     * @param index  Current focused item index.
     * @param action Movement action.
     * @return True when navigation or boundary handling consumed the gesture.
     */
    private boolean handleDirectionalFocus(ArrayList<View> items, int index, int action) {
        // The span is clamped to at least 1 because MoveCalculator takes a remainder by it. Moves
        // start from the index given at construction, not from the view that currently has focus.
        return ViewUtils.handleKeyNavigation(
                items, new MoveCalculator(
                        items.size(), index, Math.max(1, span)
                ).resolveMove(action),
                rightBoundary, downBoundary,
                upBoundary, leftBoundary
        );
    }
}
