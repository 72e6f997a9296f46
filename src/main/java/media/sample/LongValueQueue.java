/*
 * Thread-safe ring buffer of values keyed by timestamps, kept in two parallel arrays that start at
 * 10 slots and double when full. add keeps timestamps strictly increasing by clearing the queue
 * when a timestamp does not exceed the last one. poll takes the oldest value, and pollUntil drops
 * everything up to a timestamp.
 */
package media.sample;

import util.Assertions;

import java.util.Arrays;

public final class LongValueQueue {
    public int head;
    public int size;
    public Object timestamps;
    public Object values;

    public LongValueQueue() {
        this.timestamps = new long[10];
        this.values = new Object[10];
    }

    public synchronized void add(long timestamp, Object value) {
        int count = this.size;
        if (count > 0) {
            // The newest slot is (head + size - 1) mod length; with head 8, size 3 and length 10
            // that is slot 0.
            if (timestamp <= ((long[]) this.timestamps)[((this.head + count) - 1) % ((Object[]) this.values).length]) {
                clear();
            }
        }
        // grow keeps head at 0 after a resize, so the slot is computed only after it runs.
        grow();
        int start = this.head;
        int current = this.size;
        Object[] valueArray = (Object[]) this.values;
        int slot = (start + current) % valueArray.length;
        ((long[]) this.timestamps)[slot] = timestamp;
        valueArray[slot] = value;
        this.size = current + 1;
    }

    public synchronized void clear() {
        this.head = 0;
        this.size = 0;
        // Only the values are nulled so they can be garbage-collected; stale timestamps stay but
        // are unreachable while size is 0.
        Arrays.fill((Object[]) this.values, (Object) null);
    }

    public void grow() {
        int length = ((Object[]) this.values).length;
        if (this.size < length) {
            return;
        }
        // Copies from head to the end and then the wrapped front, so the oldest entry lands at 0.
        // For example, with length 10 and head 7, slots 7 to 9 go to 0 to 2 and slots 0 to 6 go to
        // 3 to 9.
        int capacity = length * 2;
        long[] newTimestamps = new long[capacity];
        Object[] newValues = new Object[capacity];
        int start = this.head;
        int tailLength = length - start;
        System.arraycopy((long[]) this.timestamps, start, newTimestamps, 0, tailLength);
        System.arraycopy((Object[]) this.values, this.head, newValues, 0, tailLength);
        int wrapped = this.head;
        if (wrapped > 0) {
            System.arraycopy((long[]) this.timestamps, 0, newTimestamps, tailLength, wrapped);
            System.arraycopy((Object[]) this.values, 0, newValues, tailLength, this.head);
        }
        this.timestamps = newTimestamps;
        this.values = newValues;
        this.head = 0;
    }

    public synchronized Object poll() {
        return this.size == 0 ? null : removeFirst();
    }

    public synchronized Object pollUntil(long timestamp) {
        Object removed = null;
        // Compares by difference, so it drops every entry with a timestamp at or before the
        // argument and returns the last one dropped. For example, with 100, 200 and 300 queued,
        // pollUntil(250) returns the value at 200 and leaves 300.
        while (this.size > 0 && timestamp - ((long[]) this.timestamps)[this.head] >= 0) {
            removed = removeFirst();
        }
        return removed;
    }

    public Object removeFirst() {
        Assertions.checkState(this.size > 0);
        Object[] valueArray = (Object[]) this.values;
        int start = this.head;
        Object value = valueArray[start];
        valueArray[start] = null;
        this.head = (start + 1) % valueArray.length;
        this.size--;
        return value;
    }

    public synchronized int size() {
        return this.size;
    }

    // Leaves the backing arrays unset.
    public LongValueQueue(int ignored) {}
}
