package app.core;

/** The connection a BaseDecoder made without a data sink holds: a session of its own. */
public final class Session {
}
