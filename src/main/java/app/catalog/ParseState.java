package app.catalog;

/**
 * One clip entry of the boot answer (CatalogFieldReader field 6, kept by SiteConfig): the entry
 * carries no value the client reads, only its presence.
 */
public final class ParseState {
}
