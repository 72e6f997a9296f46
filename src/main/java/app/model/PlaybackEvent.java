package app.model;

/**
 * A TV login session: the device code the user types, the verification url the QR code carries,
 * and when the code expires and how often its status is polled. The backend gives both times in
 * seconds; the panel counts in milliseconds against the wall clock.
 */
public final class PlaybackEvent {
    public final String sessionId;
    public final String userCode;
    public final String deviceCode;
    public final String verificationUrl;
    public final String qrContent;
    public final String hint = "";
    // 0 when the backend set no lifetime.
    public final long expiresAt;
    public final int pollInterval;
    public final int pollIntervalMs;

    public PlaybackEvent(String sessionId, String userCode, String verificationUrl, long expiresIn, long pollInterval) {
        this.sessionId = sessionId == null ? "" : sessionId;
        this.userCode = this.deviceCode = userCode == null ? "" : userCode;
        this.verificationUrl = this.qrContent = verificationUrl == null ? "" : verificationUrl;
        this.expiresAt = expiresIn > 0L ? System.currentTimeMillis() + expiresIn * 1000L : 0L;
        this.pollInterval = this.pollIntervalMs = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, pollInterval * 1000L));
    }
}
