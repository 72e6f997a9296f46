package app.net;

/**
 * An HTTP answer: status code and body text. SecureSessionClient keeps one to record the status
 * and error text of its last exchange.
 */
public final class Response {
    public String body;
    public int status;

    public Response() {
        this("", 0);
    }

    public Response(String body, int status) {
        this.body = body;
        this.status = status;
    }
}
