/*
 * Immutable value holder whose constructor stores each of its ten arguments as given, the switches
 * first and the messages after, with no null check or default for the strings.
 */
package app.catalog;

/** The boot config's TV login settings: six switches and four messages. */
public final class AppSettings {
    public final boolean enabled;
    public final boolean available;
    public final boolean showCode;
    public final boolean showQr;
    public final boolean autoPoll;
    public final boolean allowCancel;
    public final String successMessage;
    public final String expiredMessage;
    public final String cancelledMessage;
    public final String unavailableMessage;

    /**
     * The ten arguments are positional and several share a type, so swapping two switches or two
     * messages still compiles and silently mislabels a setting.
     */
    public AppSettings(boolean enabled, boolean available, boolean showCode, boolean showQr, boolean autoPoll, boolean allowCancel, String successMessage, String expiredMessage, String cancelledMessage, String unavailableMessage) {
        this.enabled = enabled;
        this.available = available;
        this.showCode = showCode;
        this.showQr = showQr;
        this.autoPoll = autoPoll;
        this.allowCancel = allowCancel;
        this.successMessage = successMessage;
        this.expiredMessage = expiredMessage;
        this.cancelledMessage = cancelledMessage;
        this.unavailableMessage = unavailableMessage;
    }
}
