/*
 * Single-method contract for objects that can report whether they are currently active.
 */
package app.home2;

public interface Activatable {
    boolean isActive();
}
