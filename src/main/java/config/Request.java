package config;

/**
 * One ranking style of the boot answer (CatalogFieldReader field 31, read by ProtoFieldHandler
 * kind 27): id, name, the row limit, its label and whether it is marked important.
 */
public final class Request {
    public int id;
    public String name = "";
    public int limit;
    public String label = "";
    public boolean important;
}
