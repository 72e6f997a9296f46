package model;

import java.util.List;

/** One filter row: its title, the option names shown as chips and the value each option sends. */
public final class FilterGroup {
    public final String title;
    public final String name;
    public final List options;
    public final List values;

    public FilterGroup(String title, List options, List values) {
        this.title = this.name = title;
        this.options = options;
        this.values = values;
    }

    /** The value of option index, or "" past the end of the values. */
    public final String valueAt(int index) {
        if (index < 0 || index >= values.size()) {
            return "";
        }
        Object value = values.get(index);
        return value == null ? "" : value.toString();
    }
}
