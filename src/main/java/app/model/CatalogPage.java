package app.model;

import java.util.List;

/** The global rank page: its RankSection list, in the order the rank tab draws them. */
public final class CatalogPage {
    public final List sections;

    public CatalogPage(List sections) {
        this.sections = sections;
    }
}
