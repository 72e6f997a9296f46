package app.model;

/**
 * How the TV login panel behaves: whether TV login is available, whether it shows a device code
 * and a QR code, whether a session starts on its own, whether the home screen opens on login, and
 * the texts it shows for each outcome.
 */
public final class AuthInfo {
    public final String unavailableMessage;
    // Requests are allowed exactly when TV login is available.
    public final boolean enabled;
    public final boolean allowRequest;
    public final boolean deviceCodeEnabled;
    // The panel's parts read the QR-code switch under these four names.
    public final boolean scanEnabled;
    public final boolean showQrCode;
    public final boolean generateCode;
    public final boolean qrSupported;
    public final boolean autoStart;
    public final boolean loginRequired;
    public final String successMessage;
    public final String expiredMessage;
    public final String cancelledMessage;

    // The panel draws its own heading, so the title is not kept.
    public AuthInfo(String title, String unavailableMessage, boolean enabled, boolean deviceCodeEnabled, boolean scanEnabled, boolean autoStart, boolean loginRequired, String successMessage, String expiredMessage, String cancelledMessage) {
        this.unavailableMessage = unavailableMessage;
        this.enabled = this.allowRequest = enabled;
        this.deviceCodeEnabled = deviceCodeEnabled;
        this.scanEnabled = this.showQrCode = this.generateCode = this.qrSupported = scanEnabled;
        this.autoStart = autoStart;
        this.loginRequired = loginRequired;
        this.successMessage = successMessage;
        this.expiredMessage = expiredMessage;
        this.cancelledMessage = cancelledMessage;
    }
}
