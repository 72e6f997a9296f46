package model;

/**
 * One reply to the TV login status poll: status 2 confirmed, 3 expired, 4 cancelled, anything
 * else still waiting. token is the session token a confirmed login hands back.
 */
public final class PlaySnapshot {
    public int status;
    // The response parser fills uid; the panel reads the same value as the device code to show.
    public String uid;
    public String deviceCode;
    public String token;
    public String message;

    public PlaySnapshot() {
    }

    public PlaySnapshot(int status, String uid, String token, String message) {
        this.status = status;
        this.uid = this.deviceCode = uid;
        this.token = token;
        this.message = message;
    }
}
