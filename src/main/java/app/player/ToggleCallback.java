/*
 * Receives a switch's new on/off state and returns the resulting state.
 */
package app.player;

public interface ToggleCallback {
    boolean toggle(boolean state);
}
