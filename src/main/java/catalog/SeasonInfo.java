package catalog;

/** A season entry of ProtoFieldHandler kind 12. */
public final class SeasonInfo {
    public int seasonNumber;
}
