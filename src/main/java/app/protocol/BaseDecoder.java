/*
 * Base for decoders holding one connection object: a new Session by default, or the supplied
 * DataSink.
 */
package app.protocol;

import app.core.Session;
import audio.frame.DataSink;

public abstract class BaseDecoder {
    public final Object connection;

    public BaseDecoder() {
        this.connection = new Session();
    }

    public BaseDecoder(DataSink dataSink) {
        this.connection = dataSink;
    }
}
