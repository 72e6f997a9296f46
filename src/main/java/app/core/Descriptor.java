package app.core;

/**
 * An opaque description that VodRequestTask kind 2 hands on to a ResultSink with its page; its
 * callers read nothing from it.
 */
public final class Descriptor {
}
