package app.home2;

/** A value handed through to a sink as it is; the sink decides what it holds. */
public interface ItemView {
}
