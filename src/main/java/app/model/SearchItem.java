package app.model;

/**
 * One title as the lists, cards and detail screens show it. The screens read the same value under
 * several names (id, videoId and name, the image urls, score and its
 * badges, the synopsis and its texts), so each constructor fills every name of a value at once.
 */
public final class SearchItem {
    public String id = "";
    public String videoId = "";
    public String title = "";
    public String name = "";
    public String cover = "";
    public String posterUrl = "";
    public String imageUrl = "";
    public String thumbUrl = "";
    public String score = "";
    public String rating = "";
    public String bottomBadge = "";
    public String label = "";
    public String year = "";
    public String topBadge = "";
    public String subtitle = "";
    public String genres = "";
    public String plot = "";
    public String actors = "";
    public String status = "";
    public String cornerLabel = "";
    public String summary = "";
    public String secondaryText = "";
    public String description = "";
    public String synopsis = "";
    public String primaryText = "";
    public String externalUrl = "";
    public String webUrl = "";

    /** The empty item: every text is "". Callers pass 0. */
    public SearchItem(int empty) {
    }

    /**
     * director, region and the four counters come with the detail response; no screen shows them,
     * so they are not kept.
     */
    public SearchItem(String id, String title, String cover, String score, String year, String genres, String actors, String director,
                      int episodeCount, int totalCount, int position, int flags, String status, String region, String description) {
        // name is the id: the player's selection (SourceState.name) opens and matches history by it.
        this.id = this.videoId = this.name = id;
        this.title = this.label = title;
        // cover stays a text: the home page's lead cards show it as their top badge.
        this.posterUrl = this.imageUrl = this.thumbUrl = cover;
        this.score = this.rating = this.bottomBadge = score;
        this.year = this.topBadge = this.subtitle = year;
        this.genres = this.plot = genres;
        this.actors = actors;
        this.status = this.cornerLabel = this.summary = this.secondaryText = status;
        this.description = this.synopsis = this.primaryText = description;
    }

    public final String coverUrl() {
        return cover;
    }

    public final String getCoverUrl() {
        return cover;
    }
}
