package model;

import java.util.List;

/**
 * One section of the settings page: its title and the labels of the entries shown in its row.
 */
public final class SettingsGroup {
    public final String title;
    public final List items;

    public SettingsGroup(String title, List items) {
        this.title = title;
        this.items = items;
    }
}
