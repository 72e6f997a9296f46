package app.player;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.api.ApiClient;
import app.common.DanmakuLoadResult;
import app.common.MapUtils;
import app.home2.Activatable;
import app.home2.ItemView;
import app.home2.ScreenTask;
import app.image.TextChip;
import app.media.DanmakuItemData;
import app.media.DanmakuSource;
import app.media.EpisodeInfo;
import app.media.SourceEntry;
import app.media.PlaylistData;
import audio.table.SampleTable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import ui.ViewUtils;

public final class PlayerModuleView implements ItemView, Activatable {
    public LinearLayout episodeRow;
    public boolean hasMedia;
    public View anchorView2;
    public boolean isPlaying;
    public TextView errorView;
    public TextChip primaryButton;
    public TextChip fallbackProvider;
    public int areaIndex;
    public TextView subtitleView;
    public boolean ended;
    public TextView hintView2;
    public PlaylistData playlist;
    public TextView bitrateText;
    public long lastSyncMs;
    public ApiClient aspectConfig;
    public PlayerPanel fullscreenPanel;
    public String aspectName;
    public List danmakuList;
    public float cachedPosition;
    public int alignment;
    public int danmakuTextSize;
    public int coreIndex;
    public final LinkedHashMap cacheMap;
    public long durationMsCache;
    public final ScreenTask listener;

    /**
     * Loads danmaku from the backend sources first and, unless those already exceed the limit,
     * from the configured external sources. The filtered items are added to
     * params.backendDrawable.
     */
    public final DanmakuLoadResult loadDanmaku(LoadParams params, EpisodeInfo currentEpisode, Map externalCache) {
        ArrayList drawableItems = (ArrayList) params.backendDrawable;
        ArrayList danmakuSources = (ArrayList) params.sourceItems;
        ArrayList externalDrawable = new ArrayList<>();

        SampleTable externalTable = new SampleTable(2);
        Map cache;
        // Without a caller cache, a fresh synchronized map is created. It is shared by every load
        // in this call and dropped afterwards.
        if (externalCache == null) {
            cache = Collections.synchronizedMap(new LinkedHashMap<>());
        } else {
            cache = externalCache;
        }
        ApiClient apiClient = this.aspectConfig;
        // Without an ApiClient, parsing uses an empty page list.
        DanmakuParseResult externalResult = new DanmakuParseResult(apiClient == null ? Collections.EMPTY_LIST : apiClient.loadAppConfig().pages);

        DanmakuSet backendSet = DanmakuSet.empty();
        if (danmakuSources != null && !danmakuSources.isEmpty()) {
            int size = danmakuSources.size();
            int index = 0;
            while (index < size) {
                Object item = danmakuSources.get(index);
                index++;
                DanmakuItemData sourceItem = (DanmakuItemData) item;
                if (sourceItem != null) {
                    DanmakuSource sourceConfig = sourceItem.source;
                    if (sourceConfig != null && sourceConfig.isUsable()) {
                        DanmakuSet result = loadExternalDanmaku(sourceConfig, sourceConfig.name, cache);
                        backendSet = pickLarger(result, backendSet);
                        // Backend sources are tried in list order, keeping the larger set each
                        // time. Hitting the limit stops further backend loads, and then all
                        // external sources are skipped too.
                        if (exceedsLimit(backendSet)) {
                            break;
                        }
                    }
                }
            }
        }
        // Negative totals are clamped to zero.
        int arrivalTotal = Math.max(0, backendSet.total);

        // The backend items are filtered into externalDrawable here, and the merged external items
        // are added to the same list later. Both passes share externalTable and externalResult.
        filterAndAnnotate(externalDrawable, externalTable, backendSet.items, externalResult);

        DanmakuSet finalSet;
        // When the backend set alone exceeds the limit, the result holds only the filtered backend
        // items. The total never drops below the number of drawable items.
        if (exceedsLimit(backendSet)) {
            finalSet = new DanmakuSet(externalDrawable, Math.max(arrivalTotal, externalDrawable.size()));
        } else {
            ApiClient configClient = this.aspectConfig;
            DanmakuSet merged;
            // External sources need both a config client and a current episode; otherwise the
            // merged set is empty.
            if (configClient != null && currentEpisode != null) {
                List config = configClient.loadAppConfig().sources;
                if (config != null && !config.isEmpty()) {
                    ArrayList sourceEntries = new ArrayList<>();
                    if (this.playlist != null) {
                        // The order of these site keys sets the order of sourceEntries. For each
                        // key, entries follow playlist order.
                        String[] sourceNames = {"qq", "mgtv", "qiyi", "youku", "bilibili"};
                        for (int i = 0; i < 5; i++) {
                            String sourceName = sourceNames[i];
                            for (SourceEntry entry : (List<SourceEntry>) this.playlist.entries) {
                                // An entry matches the site by its name, its alias or any episode URL host.
                                boolean matched = false;
                                if (entry != null) {
                                    String siteKey = normalizeText(sourceName);
                                    if (!siteKey.isEmpty()) {
                                        String entryName = normalizeText(entry.name);
                                        String entryAlias = normalizeText(entry.alias);
                                        if (matchesSource(entryName, siteKey) || matchesSource(entryAlias, siteKey)) {
                                            matched = true;
                                        } else {
                                            Iterator episodeIterator = entry.episodes.iterator();
                                            while (episodeIterator.hasNext()) {
                                                EpisodeInfo episode = (EpisodeInfo) episodeIterator.next();
                                                String episodeUrl = normalizeText(episode == null ? "" : episode.url);
                                                String site = normalizeText(siteKey);
                                                boolean hostMatched;
                                                if (!episodeUrl.isEmpty() && !site.isEmpty()) {
                                                    if ("qq".equals(site)) {
                                                        hostMatched = episodeUrl.contains("v.qq.com")
                                                                || episodeUrl.contains("video.qq.com");
                                                    } else if ("mgtv".equals(site)) {
                                                        hostMatched = episodeUrl.contains("mgtv.com")
                                                                || episodeUrl.contains("hunantv.com");
                                                    } else if ("qiyi".equals(site)) {
                                                        hostMatched = episodeUrl.contains("iqiyi.com")
                                                                || episodeUrl.contains("qiyi.com");
                                                    } else if ("youku".equals(site)) {
                                                        hostMatched = episodeUrl.contains("youku.com");
                                                    } else if ("bilibili".equals(site)) {
                                                        hostMatched = episodeUrl.contains("bilibili.com")
                                                                || episodeUrl.contains("b23.tv");
                                                    } else {
                                                        hostMatched = episodeUrl.contains(site);
                                                    }
                                                } else {
                                                    hostMatched = false;
                                                }
                                                if (hostMatched) {
                                                    matched = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!matched) {
                                    continue;
                                }
                                // Pick the entry's episode with the same number, else with the same id.
                                EpisodeInfo found = null;
                                if (entry != null) {
                                    List episodes = entry.episodes;
                                    if (!episodes.isEmpty()) {
                                        int number = currentEpisode.number;
                                        for (Object item : episodes) {
                                            EpisodeInfo candidate = (EpisodeInfo) item;
                                            if (candidate.number == number) {
                                                found = candidate;
                                                break;
                                            }
                                        }
                                        if (found == null) {
                                            int id = currentEpisode.id;
                                            for (Object item : episodes) {
                                                EpisodeInfo candidate = (EpisodeInfo) item;
                                                if (candidate.id == id) {
                                                    found = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (found != null) {
                                    addEpisodeIfNew(sourceEntries, found);
                                }
                            }
                        }
                    }
                    // With no playlist or no matching entry, only the current episode is
                    // requested.
                    if (sourceEntries.isEmpty()) {
                        addEpisodeIfNew(sourceEntries, currentEpisode);
                    }

                    DanmakuSet externalSet = DanmakuSet.empty();
                    Iterator sourceIterator = config.iterator();
                    while (sourceIterator.hasNext()) {
                        // Each configured source forms its own request group. Groups are tried in
                        // config order, and each group's best result competes with the best so
                        // far.
                        List sourceList = Collections.singletonList((DanmakuSource) sourceIterator.next());
                        LinkedHashMap requests = new LinkedHashMap<>();
                        List requestList;
                        if (sourceList != null) {
                            for (DanmakuSource source : (List<DanmakuSource>) sourceList) {
                                if (source != null && source.isUsable()) {
                                    int entryCount = sourceEntries.size();
                                    int entryIndex = 0;
                                    while (entryIndex < entryCount) {
                                        Object item = sourceEntries.get(entryIndex);
                                        entryIndex++;
                                        EpisodeInfo episode = (EpisodeInfo) item;
                                        List candidates;
                                        if (episode == null) {
                                            candidates = Collections.EMPTY_LIST;
                                        } else {
                                            String episodeUrl = episode.url;
                                            String prefix = source.name;
                                            String trimmedUrl = episodeUrl.trim();
                                            // A blank episode URL gives just the bare source
                                            // address, so the source is still requested once for
                                            // this episode.
                                            if (trimmedUrl.isEmpty()) {
                                                candidates = Collections.singletonList(prefix);
                                            } else {
                                                String lowerPrefix;
                                                if (prefix == null) {
                                                    lowerPrefix = "";
                                                } else {
                                                    lowerPrefix = prefix.trim().toLowerCase(Locale.ROOT);
                                                }
                                                // The source address already carries an encoded URL or a filled "url" parameter.
                                                boolean hasEmbeddedUrl = false;
                                                if (!lowerPrefix.isEmpty()) {
                                                    if (lowerPrefix.contains("%3a%2f%2f") || lowerPrefix.contains("http%3a%2f%2f")
                                                            || lowerPrefix.contains("https%3a%2f%2f")) {
                                                        hasEmbeddedUrl = true;
                                                    } else {
                                                        int queryStart = lowerPrefix.indexOf('?');
                                                        if (queryStart >= 0 && queryStart < lowerPrefix.length() - 1) {
                                                            for (String param : lowerPrefix.substring(queryStart + 1).split("&")) {
                                                                int separator = param.indexOf('=');
                                                                if (separator > 0 && "url".equals(param.substring(0, separator).trim())) {
                                                                    hasEmbeddedUrl = !param.substring(separator + 1).trim().isEmpty();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (hasEmbeddedUrl) {
                                                    candidates = Collections.singletonList(prefix);
                                                } else {
                                                    ArrayList urls = new ArrayList<>();
                                                    String trimmedPrefix;
                                                    if (prefix == null) {
                                                        trimmedPrefix = "";
                                                    } else {
                                                        trimmedPrefix = prefix.trim();
                                                    }
                                                    // The source address ends with an empty "url" parameter to be filled in.
                                                    boolean emptyUrlParam = false;
                                                    if (!trimmedPrefix.isEmpty()) {
                                                        int queryStart = trimmedPrefix.indexOf('?');
                                                        if (queryStart >= 0 && queryStart < trimmedPrefix.length() - 1) {
                                                            for (String param : trimmedPrefix.substring(queryStart + 1).split("&")) {
                                                                int separator = param.indexOf('=');
                                                                if (separator > 0 && "url".equalsIgnoreCase(param.substring(0, separator).trim())) {
                                                                    emptyUrlParam = param.substring(separator + 1).trim().isEmpty();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    boolean added = false;
                                                    // An empty "url" parameter with a recognised video
                                                    // host yields a single candidate, the address plus
                                                    // the UTF-8 form-encoded episode URL. Unrecognised
                                                    // hosts fall through to the three-candidate fallback
                                                    // below.
                                                    if (emptyUrlParam) {
                                                        String host = normalizeText(episodeUrl);
                                                        if (host.contains("v.qq.com")
                                                                || host.contains("video.qq.com")
                                                                || host.contains("mgtv.com")
                                                                || host.contains("hunantv.com")
                                                                || host.contains("iqiyi.com")
                                                                || host.contains("qiyi.com")
                                                                || host.contains("youku.com")
                                                                || host.contains("bilibili.com")
                                                                || host.contains("b23.tv")) {
                                                            try {
                                                                urls.add(prefix + URLEncoder.encode(trimmedUrl,
                                                                        StandardCharsets.UTF_8.name()));
                                                            } catch (UnsupportedEncodingException e) {
                                                                urls.add(prefix + trimmedUrl);
                                                            }
                                                            added = true;
                                                        }
                                                    }
                                                    // The fallback tries three candidates in order: the
                                                    // bare address, the address plus the encoded episode
                                                    // URL, and the address plus the raw episode URL,
                                                    // skipping any duplicates. With prefix "P" and
                                                    // episode URL "x y" this gives ["P", "Px+y", "Px
                                                    // y"].
                                                    if (!added) {
                                                        urls.add(prefix);
                                                        try {
                                                            String encoded = prefix + URLEncoder.encode(trimmedUrl,
                                                                    StandardCharsets.UTF_8.name());
                                                            if (!urls.contains(encoded)) {
                                                                urls.add(encoded);
                                                            }
                                                        } catch (UnsupportedEncodingException e) {
                                                            String plain = prefix + trimmedUrl;
                                                            if (!urls.contains(plain)) {
                                                                urls.add(plain);
                                                            }
                                                        }
                                                        String plain = prefix + trimmedUrl;
                                                        if (!urls.contains(plain)) {
                                                            urls.add(plain);
                                                        }
                                                    }
                                                    candidates = urls;
                                                }
                                            }
                                        }
                                        List uniqueUrls;
                                        if (candidates != null && !candidates.isEmpty()) {
                                            // The LinkedHashMap keys candidates by
                                            // sourceKey(source, url) and keeps first-insertion
                                            // order. Blank or null candidates are dropped before
                                            // keying.
                                            LinkedHashMap byKey = new LinkedHashMap<>();
                                            for (String url : (List<String>) candidates) {
                                                if (url != null && !url.trim().isEmpty()) {
                                                    MapUtils.addUnique(byKey, sourceKey(source, url), url);
                                                }
                                            }
                                            uniqueUrls = new ArrayList<>(byKey.values());
                                        } else {
                                            uniqueUrls = Collections.EMPTY_LIST;
                                        }
                                        for (String url : (List<String>) uniqueUrls) {
                                            MapUtils.putUnique(requests, sourceKey(source, url), new SourceRequest(source, url));
                                        }
                                    }
                                }
                            }
                            requestList = new ArrayList<>(requests.values());
                        } else {
                            requestList = Collections.EMPTY_LIST;
                        }
                        DanmakuSet sourceResult;
                        if (requestList != null && !requestList.isEmpty()) {
                            sourceResult = DanmakuSet.empty();
                            for (SourceRequest request : (List<SourceRequest>) requestList) {
                                // Interruption ends this source's requests and keeps what has
                                // loaded so far. Later sources then stop at this same check before
                                // issuing any request.
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                                sourceResult = pickLarger(loadExternalDanmaku(request.source, request.url, cache), sourceResult);
                                if (exceedsLimit(sourceResult)) {
                                    break;
                                }
                            }
                        } else {
                            sourceResult = DanmakuSet.empty();
                        }
                        externalSet = pickLarger(sourceResult, externalSet);
                        // Once any group's kept set exceeds the limit, the remaining configured
                        // sources are not requested.
                        if (exceedsLimit(externalSet)) {
                            break;
                        }
                    }
                    merged = externalSet;
                } else {
                    merged = DanmakuSet.empty();
                }
            } else {
                merged = DanmakuSet.empty();
            }

            // The total is the largest of the backend total, the external total and the drawable
            // count, so it never falls below what is actually drawn.
            int mergedArrivalTotal = Math.max(arrivalTotal, merged.total);
            filterAndAnnotate(externalDrawable, externalTable, merged.items, externalResult);
            finalSet = new DanmakuSet(externalDrawable, Math.max(mergedArrivalTotal, externalDrawable.size()));
        }

        int arrivalFloor = params.arrivalFloor;
        int externalTotal = finalSet.total;
        // The reported arrival count is at least the caller's floor, even when fewer items loaded.
        int arrival = Math.max(arrivalFloor, externalTotal);
        SampleTable backendTable = (SampleTable) params.backendTable;
        DanmakuParseResult backendResult = (DanmakuParseResult) params.externalResult;
        List externalItems = finalSet.items;
        // The external result is filtered a final time into the caller's drawable list using the
        // caller's table and parse result, so drawableItems grows in place.
        filterAndAnnotate(drawableItems, backendTable, externalItems, backendResult);
        Log.i("PlayerModuleView",
                "Danmaku load merged backendDrawable=" + drawableItems.size() + " externalDrawable=" + externalItems.size()
                + " externalTotal=" + externalTotal + " arrival=" + arrival);
        return new DanmakuLoadResult(drawableItems, arrival);
    }

    public final void refreshSourceButtons() {
        if (episodeRow != null) {
            String[] headers = buildSubtitleLanguages();
            // A change in the number of languages rebuilds the whole row and returns early. In
            // that case the hint and bitrate views are not updated on this call.
            if (episodeRow.getChildCount() != headers.length) {
                View row = this.episodeRow;
                if (row != null) {
                    addLineButtons(row.getContext(), this.episodeRow);
                    return;
                }
                return;
            }
            int limit = Math.min(headers.length, episodeRow.getChildCount());
            for (int i = 0; i < limit; i++) {
                View child = episodeRow.getChildAt(i);
                // Only TextView children are relabelled. The minimum width is scaled to the screen
                // so each label fits its text.
                if (child instanceof TextView label) {
                    String text = describeSetting(headers[i]);
                    label.setText(text);
                    label.setMinWidth(ViewUtils.scaleToScreenWidth(label.getContext(), VodParser.textWidth(text)));
                }
            }
            if (this.hintView2 != null) {
                // The hint is cleared when there is no playlist.
                this.hintView2.setText(this.playlist != null ? trimOrEmpty(this.playlist.current.label) : "");
            }
            if (this.bitrateText != null) {
                this.bitrateText.setText(getDisplayTitle());
            }
        }
    }

    public final void showCoreMenu(boolean fullscreen) {
        // The panel receives a copy of the shared player-type array, so changes made through the
        // panel do not reach VodParser.playerTypes.
        showOptionsPanel("播放内核", VodParser.playerTypes.clone(), engineName(coreIndex), new ActionCallback(this, fullscreen));
    }
}
