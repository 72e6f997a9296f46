package model;

/** What the TV login panel shows: site name, status text, switches and the three end messages. */
public final class TvLoginConfig {
    public final String siteName;
    public final String status;
    public final boolean enabled;
    public final boolean showCode;
    public final boolean showQr;
    public final boolean autoPoll;
    public final boolean allowCancel;
    public final String successMessage;
    public final String expiredMessage;
    public final String cancelledMessage;

    public TvLoginConfig(String siteName, String status, boolean enabled, boolean showCode, boolean showQr, boolean autoPoll, boolean allowCancel, String successMessage, String expiredMessage, String cancelledMessage) {
        this.siteName = siteName;
        this.status = status;
        this.enabled = enabled;
        this.showCode = showCode;
        this.showQr = showQr;
        this.autoPoll = autoPoll;
        this.allowCancel = allowCancel;
        this.successMessage = successMessage;
        this.expiredMessage = expiredMessage;
        this.cancelledMessage = cancelledMessage;
    }
}
