package app.catalog;

import java.util.List;
import java.util.Map;

/**
 * A parser of the boot config (field 7), filled by PlayerBridge kind 0 after CatalogFieldReader
 * set its empty defaults; kept by id.
 */
public final class ParserConfig {
    public int id;
    public int version;
    public int timeScale;
    public int bitDepth;
    public boolean enabled;
    public String codecName = "";
    public String codecPrivate = "";
    public String language = "";
    public String name = "";
    public String url = "";
    public String template = "";
    public List hosts;
    public List tags = new java.util.ArrayList();
    public List labels = new java.util.ArrayList();
    public Map params;
    public Map headers = new java.util.LinkedHashMap();
    // What ApiClient reads when it matches boot entries to parsers (it knew this class as
    // ProxyConfig).
    public boolean searchable = true;
    public boolean prefetch;
    public String group = "";
    public String tag = "";
    public String digest = "";
    // The headers PlayerBridge kind 0 reads (field 8) are the ones ApiClient merges as extras.
    public Map extras = headers;
    public List aliases = new java.util.ArrayList();
    public List keywords = new java.util.ArrayList();
}
