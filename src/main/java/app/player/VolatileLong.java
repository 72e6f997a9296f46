/*
 * Holds one long in a volatile field, so writes are seen by all threads and reads and writes of
 * the whole 64-bit value are atomic.
 */
package app.player;

public final class VolatileLong {
   public volatile long value;
}
