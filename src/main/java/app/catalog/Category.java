package app.catalog;

import java.util.List;

/** A live category (ProtoFieldHandler kinds 23 and 24): its sources, the channels made of them and its group. */
public final class Category {
    public String name = "";
    public List items;
    public List subItems;
    public int groupId;
    public int sectionId;
}
