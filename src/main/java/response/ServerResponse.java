package response;

/**
 * One HTTP reply of the backend's /v2 endpoints: the message (session id of a handshake), the
 * payload (server key, or the sealed answer), the body handed to decryption and the server time
 * from the reply's Date header.
 */
public final class ServerResponse {
    public String message = "";
    public byte[] payload;
    public byte[] body = new byte[0];
    public long serverTime;
}
