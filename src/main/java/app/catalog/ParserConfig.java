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
}
