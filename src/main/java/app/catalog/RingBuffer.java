package app.catalog;

/** A paged list while ResultFieldReader reads it: items, and page (head), page size (tail) and total (mask). */
public final class RingBuffer {
    public Object elements;
    public int head;
    public int tail;
    public int mask;
}
