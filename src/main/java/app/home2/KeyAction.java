/*
 * Directional key handling for the home screen's tab rows. Id 0 serves the top tab row and any
 * other id serves the side tab column; tab_id is the position of the tab this listener belongs to.
 * A key press is offered to the player first. If the player does not consume it, the press is
 * mapped to a direction and turned into a FocusRequest for the home layout's moveFocus. Each
 * FocusRequest carries a target kind, an index and a flag: kind 3 indexes topTabs and kind 4
 * indexes sideTabs.
 */
package app.home2;

import focus.FocusRequest;
import app.input.ActionMapper;

import android.view.KeyEvent;
import android.view.View;

public final class KeyAction implements View.OnKeyListener {
    public final int id;
    public final int tab_id;
    public final HomeLayout tabId;

    public KeyAction(final HomeLayout tabId, final int tab_id, final int id) {
        this.id = id;
        this.tabId = tabId;
        this.tab_id = tab_id;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        switch (id) {
            case 0:
                // Only key-down events are handled; up events return false so they reach other
                // handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A key the player consumes is still reported as handled, but focus does not
                    // move.
                    if (!tabId.forwardKeyToPlayer(keyCode, event)) {
                        int direction = HomeLayout.keyToDirection(keyCode);
                        // A direction of 0 means the key is not directional, so it is left
                        // unhandled.
                        if (direction == 0) {
                            return false;
                        }
                        final int count = tabId.topTabs.size();
                        FocusRequest action;
                        // A stale index, for example after the tab list shrank, yields no move,
                        // but the key is still consumed.
                        if (count > 0 && tab_id >= 0 && tab_id < count) {
                            final int vertical = ActionMapper.ordinal(direction);
                            switch (vertical) {
                                case 0:
                                    // Ordinal 0 moves to the previous top tab, or from the first
                                    // tab to kind 2 with no index.
                                    action = tab_id > 0
                                            ? new FocusRequest(3, tab_id - 1, false)
                                            : new FocusRequest(2, -1, false);
                                    break;
                                case 1:
                                    // Ordinal 1 moves to the next top tab; at the last tab no move
                                    // is produced. Example: with 5 tabs and tab_id 4 the result is
                                    // FocusRequest.none().
                                    action = tab_id < count - 1
                                            ? new FocusRequest(3, tab_id + 1, false)
                                            : FocusRequest.none();
                                    break;
                                case 2:
                                    action = new FocusRequest(2, -1, false);
                                    break;
                                case 3:
                                    // Ordinal 3 sends focus to the first side tab.
                                    action = new FocusRequest(4, 0, false);
                                    break;
                                default:
                                    action = FocusRequest.none();
                            }
                        } else {
                            action = FocusRequest.none();
                        }
                        tabId.moveFocus(action);
                    }
                    // Every handled directional key-down returns true, even when the request is
                    // none, so the default focus search never runs.
                    return true;
                }
                return false;
            default:
                // 0 is KeyEvent.ACTION_DOWN, so this matches the top-row check.
                if (event.getAction() == 0) {
                    if (!tabId.forwardKeyToPlayer(keyCode, event)) {
                        int activation = HomeLayout.keyToDirection(keyCode);
                        if (activation == 0) {
                            return false;
                        }
                        final int s = tabId.sideTabs.size();
                        final boolean topEmpty = tabId.topTabs.isEmpty();
                        FocusRequest request;
                        // Here the index is checked against sideTabs, not topTabs.
                        if (s > 0 && tab_id >= 0 && tab_id < s) {
                            final int touchmode = ActionMapper.ordinal(activation);
                            switch (touchmode) {
                                case 0:
                                    // Side tabs step up or down within the column, and stop at
                                    // either end instead of leaving it.
                                    request = tab_id > 0
                                            ? new FocusRequest(4, tab_id - 1, false)
                                            : FocusRequest.none();
                                    break;
                                case 1:
                                    request = tab_id < s - 1
                                            ? new FocusRequest(4, tab_id + 1, false)
                                            : FocusRequest.none();
                                    break;
                                case 2:
                                    // Ordinal 2 goes to the first top tab if any exist, or to kind
                                    // 2 otherwise.
                                    request = !topEmpty
                                            ? new FocusRequest(3, 0, false)
                                            : new FocusRequest(2, -1, false);
                                    break;
                                case 3:
                                    // Ordinal 3 leaves the column for kind 5, with no index.
                                    request = new FocusRequest(5, -1, false);
                                    break;
                                default:
                                    request = FocusRequest.none();
                            }
                        } else {
                            request = FocusRequest.none();
                        }
                        tabId.moveFocus(request);
                    }
                    return true;
                }
                return false;
        }
    }
}
