package api;

/**
 * One backend call as SecureSessionClient seals it: the request id, service and method numbers,
 * device key, session label, request body, the expiry time in ms, the factory's flag and the
 * request and response message names.
 */
public final class SessionRequest {
    // How long the server accepts a request after it was built.
    public static final long DEFAULT_TTL_MS = 30000L;

    public final long requestId;
    public final int endpoint;
    public final int method;
    public final byte[] key;
    public final byte[] bytes;
    public final byte[] body;
    public final long expiresAt;
    public final boolean retries;
    public final String query;
    public final String payload;

    public SessionRequest(long requestId, int endpoint, int method, byte[] key, byte[] bytes, byte[] body, long expiresAt, boolean retries, String query, String payload) {
        this.requestId = requestId;
        this.endpoint = endpoint;
        this.method = method;
        this.key = key;
        this.bytes = bytes;
        this.body = body;
        this.expiresAt = expiresAt;
        this.retries = retries;
        this.query = query;
        this.payload = payload;
    }
}
