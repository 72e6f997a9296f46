package app.core;

/**
 * The set of event flags handed out in one round of listener events. MediaHelper's onFinished
 * receives it and ignores it, so it carries nothing the project reads.
 */
public final class Signal {
}
