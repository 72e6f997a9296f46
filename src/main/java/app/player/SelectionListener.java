/*
 * Single-method callback through which a caller hands one int value to a listener.
 */
package app.player;

public interface SelectionListener {
    void onSelect(int paramInt);
}
