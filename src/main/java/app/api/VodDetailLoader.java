/*
 * Fetches one VOD's detail over the VOD RPC endpoint and turns it into a PlaylistData. The request
 * carries the id, a fixed platform string and the withUrls flag. The response is parsed into a
 * VodDetailInfo whose text fields start as empty strings, then wrapped as a SearchItem together
 * with its source list. When a SiteConfig is given, sources are dropped by its per-key flags and
 * renamed by its per-key labels.
 */
package app.api;

import media.ProtoBuffer;
import media.ProtoFieldHandler;

import app.catalog.MessageParser;
import app.catalog.SiteConfig;
import app.catalog.VodDetailInfo;
import app.danmaku.DataHolder;
import app.model.PlaylistData;
import app.model.SearchItem;
import app.model.SourceEntry;
import app.net.ApiResponse;
import app.text.TextFactory;
import app.ui.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VodDetailLoader implements DataTask {
    public final ApiClient repository;
    public final int vodId;
    public final boolean withUrls;
    /**
     * Optional. When it is null, source filtering and renaming are skipped.
     */
    public final SiteConfig filter;

    public VodDetailLoader(ApiClient repository, int vodId, boolean withUrls, SiteConfig filter) {
        this.repository = repository;
        this.vodId = vodId;
        this.withUrls = withUrls;
        this.filter = filter;
    }

    @Override
    public final Object load() {
        DataHolder transport = repository.transport;
        DecimalFormat decimalFormat = MessageParser.decimalFormat;
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        // A non-positive id leaves field 1 out, so the request goes out without an id.
        if (vodId > 0) {
            writer.writeUInt32Field(1, vodId);
        }
        // writeStringField takes the value first and the field number second, unlike the uint32
        // and bool writers.
        writer.writeStringField("APP_PLATFORM_ANDROID_TV", 4);
        writer.writeBoolField(5, withUrls);
        ApiResponse apiResponse = ApiClient.checkResponse(
            transport.executeRequest(TextFactory.vodMethod(62, "VodDetailRequest", "VodDetailResponse"), ((ByteArrayOutputStream) writer.target).toByteArray()));
        // Every text field starts empty, so any field absent from the response reaches SearchItem
        // as an empty string.
        VodDetailInfo vodDetailInfo = new VodDetailInfo();
        vodDetailInfo.title = "";
        vodDetailInfo.summary = "";
        vodDetailInfo.region = "";
        vodDetailInfo.cover = "";
        vodDetailInfo.year = "";
        vodDetailInfo.category = "";
        vodDetailInfo.cast = "";
        vodDetailInfo.director = "";
        vodDetailInfo.note = "";
        // This same list object is filled by the parser through vodDetailInfo.sources and then
        // handed to PlaylistData.
        ArrayList sources = new ArrayList();
        vodDetailInfo.sources = sources;
        new ProtoBuffer(apiResponse.body()).parseFields(new ProtoFieldHandler(10, vodDetailInfo));
        int id = vodDetailInfo.id;
        // An id of 0 or less becomes an empty id string. A score of 0 or less becomes empty;
        // otherwise it is formatted with the shared DecimalFormat. The one source list fills both
        // list slots.
        PlaylistData playlist = new PlaylistData(
            new SearchItem(
                id > 0 ? String.valueOf(id) : "",
                vodDetailInfo.title,
                vodDetailInfo.cover,
                vodDetailInfo.score > 0.0f ? MessageParser.decimalFormat.format(vodDetailInfo.score) : "",
                vodDetailInfo.year,
                vodDetailInfo.category,
                vodDetailInfo.cast,
                vodDetailInfo.director,
                0,
                0,
                0,
                0,
                vodDetailInfo.note,
                vodDetailInfo.region,
                vodDetailInfo.summary
            ),
            sources,
            sources,
            new RetryPolicy(13),
            new ArrayList()
        );
        SiteConfig config = this.filter;
        // 过滤 / 命名平台剧集源
        if (config != null) {
            List entries = playlist.sources;
            if (!entries.isEmpty()) {
                ArrayList filtered = new ArrayList();
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    SourceEntry entry = (SourceEntry) it.next();
                    String key = entry.key;
                    // Keys are normalized before both lookups. A missing flag counts as enabled,
                    // so only an explicit false drops a source.
                    Boolean enabled = (Boolean) config.flags.get(SiteConfig.normalizeKey(key));
                    if (enabled == null || enabled) {
                        String label = (String) config.labels.get(SiteConfig.normalizeKey(key));
                        if (label == null) label = "";
                        // A missing or empty label, or one equal to the current name, keeps the
                        // entry as is. Otherwise a copy with the same key and items takes the
                        // label as its name; for example, label "Line A" on a source named "abc"
                        // yields a renamed copy.
                        if (label.isEmpty() || label.equals(entry.name)) {
                            filtered.add(entry);
                        } else {
                            filtered.add(new SourceEntry(key, label, entry.items));
                        }
                    }
                }
                // Info, retry policy and extras are reused. The filtered list goes in the second
                // slot and the unfiltered list in the third.
                return new PlaylistData(playlist.info, filtered, playlist.sources, playlist.retryPolicy, playlist.extras);
            }
        }
        // Reached when there is no config or no sources, so the unfiltered playlist is returned.
        return playlist;
    }
}
