package app.core;

/**
 * The format a reader found last, handed on with the stream it belongs to.
 */
public final class FormatHolder {
    public CodecFormat format;
}
