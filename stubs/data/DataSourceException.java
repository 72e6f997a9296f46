package data;

import java.io.IOException;

/** Stands in for the media engine's DataSourceException: a failure while opening or reading a source. */
public class DataSourceException extends IOException {
    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(Throwable cause) {
        super(cause);
    }
}
