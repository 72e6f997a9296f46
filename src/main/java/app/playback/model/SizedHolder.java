/*
 * Adds a mutable long loadCompletedMs field, passing capacity straight to the superclass.
 */
package app.playback.model;

import s.f_2;

public final class SizedHolder extends f_2 {

    public long loadCompletedMs;

    public SizedHolder(int capacity) {
        super(capacity);
    }
}
