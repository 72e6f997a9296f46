package models;

import java.util.List;

/**
 * One ranking list of the rank page: its name, a caption, and its videos. The rank chips read the
 * name as title (falling back to name), the video list reads title, subtitle and items.
 */
public final class RankItem {
    public final String title;
    public final String name;
    public final String subtitle;
    public final List items;

    public RankItem(String name, String caption, List items) {
        this.title = this.name = name == null ? "" : name;
        this.subtitle = caption == null ? "" : caption;
        this.items = items;
    }
}
