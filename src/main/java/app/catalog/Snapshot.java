package app.catalog;

import java.util.Map;

/** A VodParse answer while PlayerBridge kind 2 reads it; HomeSectionTask turns it into a Record. */
public final class Snapshot {
    public long timestamp;
    public String key = "";
    public Map headers;
    public int code;
    public int size;
    public int retries;
    public boolean compressed;
    public long expires;
}
