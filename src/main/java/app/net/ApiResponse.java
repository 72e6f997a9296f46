package app.net;

/**
 * A decrypted backend answer: status code, message and the response message bytes. PlayerBridge
 * kind 1 fills it from the reply envelope.
 */
public final class ApiResponse {
    public int code;
    public int statusCode;
    public String message = "";
    public byte[] payload = new byte[0];

    public byte[] body() {
        return payload;
    }

    public byte[] payload() {
        return payload;
    }

    public byte[] getBytes() {
        return payload;
    }
}
