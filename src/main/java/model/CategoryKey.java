package model;

/**
 * The filters of one category listing. The request and the cache key read some of them under
 * other names: the type id is the picked type, else the channel (the channel is also the page's
 * label), the type is the sub type id and type name, the plot is the genre sent as keyword, and
 * the sort is the sort field.
 */
public final class CategoryKey {
    public final String channel;
    public final String typeId;
    public final String label;
    public final String type;
    public final String subTypeId;
    public final String typeName;
    public final String plot;
    public final String genre;
    public final String keyword;
    public final String area;
    public final String year;
    public final String language;
    public final String sort;
    public final String sortBy;

    public CategoryKey(String channel, String type, String plot, String area, String year, String language, String sort) {
        this.channel = this.label = channel == null ? "" : channel;
        this.type = this.subTypeId = this.typeName = type == null ? "" : type;
        // The request sends one category id (filter field 3): the picked type, else the channel.
        this.typeId = this.type.isEmpty() ? this.channel : this.type;
        this.plot = this.genre = this.keyword = plot == null ? "" : plot;
        this.area = area == null ? "" : area;
        this.year = year == null ? "" : year;
        this.language = language == null ? "" : language;
        this.sort = this.sortBy = sort == null ? "" : sort;
    }

    /** No filter set: every channel, the backend's default order. */
    public static CategoryKey defaults() {
        return new CategoryKey("", "", "", "", "", "", "");
    }

    public static CategoryKey defaultKey() {
        return defaults();
    }
}
