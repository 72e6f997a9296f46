/*
 * Steps a value forward or back and returns its label.
 */
package app.player;

public interface ValueFormatter {
    String formatValue(boolean increase);
}
