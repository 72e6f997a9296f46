/*
 * Single-method contract for objects that can report whether a refresh is in progress.
 */
package app.home2;

public interface Refreshable {
    boolean isRefreshing();
}
