package app.model;

import app.player.VodParser;

import java.util.List;

/**
 * One playback source (line) of a title: its site key, its name and its episodes. The key also
 * serves as the id the parsers are chosen by and as the alias a renamed source is matched by.
 */
public final class SourceEntry {
    public final String key;
    public final String id;
    public final String alias;
    public final String name;
    public final String prefix;
    public final String displayName;
    public final List<EpisodeInfo> items;
    public final List<EpisodeInfo> episodes;
    // The first episode url; empty when no episode can be played, which hides the source.
    public final String url;

    public SourceEntry(String key, String name, List items) {
        this.key = this.id = this.alias = key == null ? "" : key;
        this.name = this.prefix = name == null ? "" : name;
        this.displayName = VodParser.lineName(this.key, this.name);
        this.items = this.episodes = items;
        String first = "";
        for (EpisodeInfo episode : this.episodes) {
            if (episode != null && episode.url != null && !episode.url.isEmpty()) {
                first = episode.url;
                break;
            }
        }
        this.url = first;
    }
}
