package q;

import data.DataSourceException;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the media engine's InvalidResponseCodeException: an HTTP source got a status
 * outside 2xx. j is the status code.
 */
public final class w_2 extends DataSourceException {
    public final int j;
    public final Map<String, List<String>> headerFields;

    public w_2(int responseCode, String message, Map<String, List<String>> headerFields) {
        super("Response code: " + responseCode + (message == null ? "" : " " + message));
        this.j = responseCode;
        this.headerFields = headerFields;
    }
}
