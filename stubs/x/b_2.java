package x;

/**
 * Stands in for the media engine's DASH BaseUrl as the base URL exclusion list sees it: the URL
 * (a), its service location (b), priority (c, lower first) and weight (d).
 */
public final class b_2 {
    public final String a;
    public final String b;
    public final int c;
    public final int d;

    public b_2(String url, String serviceLocation, int priority, int weight) {
        this.a = url;
        this.b = serviceLocation;
        this.c = priority;
        this.d = weight;
    }
}
