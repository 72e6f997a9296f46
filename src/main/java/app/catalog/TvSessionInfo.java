package app.catalog;

/** A TV login session as the create call answers it (ProtoFieldHandler kind 7). */
public final class TvSessionInfo {
    public String sessionId = "";
    public String userCode = "";
    public String verificationUrl = "";
    public long expiresIn;
    public long pollInterval;
}
