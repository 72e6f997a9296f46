package app.catalog;

import java.util.ArrayList;
import java.util.List;

/** A catalog or live section: id, parent id (0 for top level), name and its filter values. */
public final class SectionEntry {
    public int id;
    public int parentId;
    public String name = "";
    public List genres = new ArrayList();
    public List areas = new ArrayList();
    public List years = new ArrayList();
    public List languages = new ArrayList();
}
