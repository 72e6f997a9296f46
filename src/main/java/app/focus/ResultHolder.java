package app.focus;

import model.CategoryKey;
import app.model.CategoryResult;

import java.util.List;

// Loaded category list together with its key and result.

public final class ResultHolder
{
    public final List items;
    public final CategoryKey info;
    public final CategoryResult meta;

    /**
     * The constructor keeps the references it is given, and none of them is checked for null.
     */
    public ResultHolder(List list, CategoryKey category, CategoryResult value)
    {
        items = list;
        info = category;
        meta = value;
    }
}
