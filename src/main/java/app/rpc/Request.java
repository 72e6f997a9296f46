package app.rpc;

/**
 * Names one backend call: the service and method numbers, and the request and response message
 * names, and the flag the request factories set.
 */
public final class Request {
    public final int endpoint;
    public final int method;
    public final String query;
    public final String payload;
    public final boolean retries;

    public Request(int endpoint, int method, String query, String payload, boolean retries) {
        this.endpoint = endpoint;
        this.method = method;
        this.query = query;
        this.payload = payload;
        this.retries = retries;
    }
}
