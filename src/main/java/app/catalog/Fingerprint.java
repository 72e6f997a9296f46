package app.catalog;

import java.util.Map;

/** A parser chosen for a boot entry: id, name, group ("json" for client parsers), headers, url template and flags. */
public final class Fingerprint {
    public final int id;
    public final String name;
    public final String group;
    public final Map extras;
    public final String tag;
    // The client parser path reads the url template as key.
    public final String key;
    public final boolean enabled;
    public final String digest;
    public final boolean prefetch;
    // A client parser's play record carries the parser's number as its code; the boot answer
    // gives parsers one number, their id.
    public final int version;

    public Fingerprint(int id, String name, String group, Map extras, String tag, boolean enabled, String digest, boolean prefetch) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.group = group == null ? "" : group;
        this.extras = extras;
        this.tag = tag == null ? "" : tag;
        this.key = this.tag;
        this.enabled = enabled;
        this.digest = digest == null ? "" : digest;
        this.prefetch = prefetch;
        this.version = id;
    }
}
