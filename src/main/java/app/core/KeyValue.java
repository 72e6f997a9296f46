package app.core;

/**
 * One named value of a media entry; MediaHelper kind 22 shows it as "key: value".
 */
public final class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
