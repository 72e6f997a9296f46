/*
 * Caches media ahead of playback for one URL, building a timeline of TrackInfo entries and a map
 * from entry id to the SegmentList of byte-range requests that fill it. The timeline comes from
 * one of three places: HLS media playlists arrive through onManifestParsed and onPlaylistLoaded,
 * DASH manifests through loadManifest and onDashManifest, and plain media is cut into fixed byte
 * chunks by buildByteChunks. Each builder ends in maybeLoadSegments. That method picks entries
 * that are not cached, not loading and not failed, lying between the contiguous cached end and the
 * lease deadline, and submits up to three of them to a priority executor. onSegmentFinished
 * records each outcome and schedules again. The segment sets and maps are guarded by the instance
 * monitor; close sets the volatile closed flag, cancels running CacheTasks, stops the executor and
 * clears the bookkeeping.
 */
package app.playback.cache;

import cache.CacheDataSource;
import cache.CacheDataSourceCreator;
import cache.CacheException;
import cache.CacheTask;
import cache.CachedContent;
import cache.SimpleCache;
import common.CommonUtils;
import app.core.CodecFormat;
import app.core.ParserException;
import dash.AdaptationSet;
import dash.BaseUrl;
import dash.DashManifest;
import dash.DashManifestParser;
import dash.Period;
import dash.Representation;
import dash.UrlRange;
import datasource.DataSourceBuilder;
import data.DataSourceException;
import datasource.DataSpec;
import data.HttpDataSource;
import datasource.HttpDataSourceFactory;
import http.DefaultHttpDataSourceFactory;
import app.image.TvUtils;
import index.SegmentIndex;
import app.ui.Manifest;
import app.ui.MasterPlaylist;
import app.ui.MediaPlaylist;
import app.ui.MediaSegment;
import app.ui.PlaylistSegment;
import app.ui.UiActionTask;
import util.CacheUtils;
import app.layout.LayoutFactory;
import q.D_2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class PlaybackCacheSession implements AutoCloseable {
    /**
     * Incremented once by each constructor call.
     */
    public static final AtomicLong INSTANCE_COUNT = new AtomicLong();
    public static final AtomicLong NEXT_SEGMENT_ID = new AtomicLong();

    public final Context appContext;
    public final Uri manifestUri;
    /**
     * Taken from HlsPlaylistRewriter.isManifestUrl; when true, start does nothing and the
     * constructor queues no progressive task.
     */
    public final boolean isHls;
    public final java.util.Map requestHeaders;
    /**
     * Clamped to zero or more; findBestRepresentation compares 80 percent of it against
     * representation bitrates.
     */
    public final long targetBytes;
    public final D_2 upstreamFactory;
    /**
     * Three fixed threads draining a PriorityBlockingQueue, so queued PrioritizedTasks run in the
     * order of their priority value rather than in submission order.
     */
    public final ThreadPoolExecutor executor;

    public final boolean isDash;
    public final boolean cacheEnabled;

    /**
     * buildByteChunks needs this to be positive; onPlaylistLoaded only ever raises it, and
     * onDashManifest keeps an existing positive value.
     */
    public long durationMs;
    public String manifestUrl;
    /**
     * Must be positive before buildByteChunks will cut the media into chunks; reset sets it back
     * to zero.
     */
    public long totalBytes;

    /**
     * Incremented on every reset.
     */
    public int generation;
    public int segmentCount;
    public int pendingCount;
    public int nextSegmentId;
    public long indexedDurationMs;
    /**
     * Unmodifiable list of TrackInfo entries in timeline order; each builder replaces it as a
     * whole instead of editing it.
     */
    public List segmentList;
    public boolean cacheStarted;
    /**
     * While true, maybeLoadSegments schedules nothing; builders clear it once a timeline exists,
     * and reset sets it again.
     */
    public boolean manifestPending;
    /**
     * Must be true before any segment load is scheduled.
     */
    public boolean ready;
    public long positionMs;
    /**
     * Lower bound for the cached-end walk and for markCached.
     */
    public long bufferedMs;
    /**
     * Ids of timeline entries whose whole request list is present in the cache.
     */
    public final HashSet cachedSegments;
    /**
     * Ids currently submitted or running; maybeLoadSegments keeps at most three, and an id is
     * removed in onSegmentFinished.
     */
    public final HashSet loadingSegments;
    /**
     * Hysteresis flag: once the lease deadline is covered it turns false, and loading restarts
     * only when the buffered lead falls to 420000 ms or below.
     */
    public boolean needsMore;
    /**
     * Set once every segment of the list is cached, so the proxy does not start whole-media
     * caching again and flush stops scheduling loads.
     */
    public boolean mediaCachingComplete;
    /**
     * Ids that failed twice in a row; they are excluded from selection until their request list
     * changes or the timeline is rebuilt.
     */
    public final HashSet failedSegments;
    public final java.util.HashMap retryCounts;
    /**
     * CacheTasks currently running in cacheSegment, kept so close and cancelPrefetch can set their
     * canceled flag.
     */
    public final HashSet activeTasks;
    public final java.util.HashMap segmentsById;
    /**
     * Maps an HLS cache key from buildCacheKey to a stable id, so a segment keeps its id and its
     * cached or failed state when a live playlist reloads and slides.
     */
    public final java.util.HashMap idsByKey;
    public volatile boolean closed;
    /**
     * Set through VodCacheSession.setPaused while playback is under render pressure; no segment
     * load is scheduled until it is cleared. Written without the lock, so it is volatile.
     */
    public volatile boolean paused;

    /**
     * Derives the HLS and DASH flags from the URL text, copies the headers, and, for a URL that is
     * not an HLS manifest, immediately queues a ProgressiveCacheTask.
     */
    public PlaybackCacheSession(Context context, Uri uri, java.util.Map map, long j, D_2 dataSourceFactory) {
        INSTANCE_COUNT.incrementAndGet();
        this.cachedSegments = new HashSet();
        this.loadingSegments = new HashSet();
        this.failedSegments = new HashSet();
        this.retryCounts = new java.util.HashMap();
        this.activeTasks = new HashSet();
        this.segmentsById = new java.util.HashMap();
        this.idsByKey = new java.util.HashMap();
        this.segmentList = Collections.EMPTY_LIST;
        this.manifestPending = true;
        this.needsMore = true;
        this.appContext = context.getApplicationContext();
        this.manifestUri = uri;
        boolean isManifestUrl = HlsPlaylistRewriter.isManifestUrl(uri.toString());
        this.isHls = isManifestUrl;
        String uriString = uri.toString();
        // uri.toString() is guarded against null here so the ".mpd" check below cannot throw.
        String lowerCase = uriString == null ? "" : uriString.toLowerCase(Locale.ROOT);
        this.isDash = lowerCase.contains(".mpd");
        this.cacheEnabled = true;
        // The headers are copied into a LinkedHashMap, which keeps their order, and wrapped
        // unmodifiable, so later changes by the caller do not reach requests.
        this.requestHeaders = map == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap(map));
        this.targetBytes = Math.max(0L, j);
        this.upstreamFactory = dataSourceFactory;
        this.executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new NamedThreadFactory(0));
        if (!isManifestUrl) {
            // Priority -1000000 is far below any segment start time used as a priority in
            // maybeLoadSegments; the task argument is 0 for URLs containing ".mpd" and 1
            // otherwise.
            executor.execute(new PrioritizedTask(this, -1000000L, lowerCase.contains(".mpd") ? new ProgressiveCacheTask(this, 0) : new ProgressiveCacheTask(this, 1)));
        }
    }

    /**
     * Adds nothing for a null range or a blank base URL. Otherwise the range URL is resolved
     * against the base and the start offset is clamped to zero or more.
     */
    public static void addSegmentRequest(ArrayList arrayList, UrlRange urlRange, String str) {
        if (urlRange == null || str == null || str.trim().isEmpty()) {
            return;
        }
        arrayList.add(new UriRange(CommonUtils.resolveUri(str, urlRange.url), Math.max(0L, urlRange.start), urlRange.length));
    }

    /**
     * Returns how far the cache reaches without gaps from position j, walking entries in list
     * order. Example: with j = 5000 and cached entries [0,4000), [4000,8000) and [8000,12000)
     * followed by an uncached [12000,16000), the first entry is skipped, the second covers 5000,
     * and the third starts at 8000 and extends the end to 12000. The fourth is uncached, so the
     * result is 12000. The method relies on entries being sorted by start time.
     */
    public static long computeBufferedEnd(List list, long j, HashSet hashSet) {
        long max = Math.max(0L, j);
        if (list == null || list.isEmpty()) {
            return max;
        }
        Set set = hashSet;
        if (set == null) {
            set = Collections.EMPTY_SET;
        }
        long j2 = max;
        boolean z = false;
        for (Object obj : list) {
            if (obj != null) {
                long j3 = ((TrackInfo) obj).duration;
                long j4 = ((TrackInfo) obj).startTime;
                int i = ((TrackInfo) obj).index;
                if (j4 + j3 > max) {
                    if (!z) {
                        if (j4 > max) {
                            // The first entry that ends after j starts beyond it, so there is a
                            // hole at j and nothing is counted past it.
                            break;
                        }
                        if (!set.contains(Integer.valueOf(i))) {
                            return max;
                        }
                        z = true;
                    } else {
                        // Any gap, or any uncached entry, ends the contiguous run.
                        if (j4 > j2 || !set.contains(Integer.valueOf(i))) {
                            break;
                        }
                    }
                    j2 = Math.max(j2, j3 + j4);
                }
            }
        }
        return j2;
    }

    /**
     * Header names match case-insensitively. The first value of the first matching entry is
     * returned trimmed, and "" is returned when the header is absent or has no value.
     */
    public static String getHeaderValue(String str, java.util.Map map) {
        if (map.isEmpty()) {
            return "";
        }
        for (Object obj : map.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) obj;
            if (entry.getKey() != null && str.equalsIgnoreCase((String) entry.getKey())) {
                List list = (List) entry.getValue();
                return (list == null || list.isEmpty() || list.get(0) == null) ? "" : ((String) list.get(0)).trim();
            }
        }
        return "";
    }

    /**
     * str is trimmed before any check, so it must not be null. A null context or a scheme other
     * than http or https gives null instead of a session.
     */
    public static PlaybackCacheSession create(Context context, String str, java.util.Map map, long j, D_2 dataSourceFactory) {
        String trim = str.trim();
        boolean z = false;
        if (context != null && (trim.startsWith("http://") || trim.startsWith("https://"))) {
            z = true;
        }
        if (z) {
            return new PlaybackCacheSession(context, Uri.parse(trim), map, j, dataSourceFactory);
        }
        return null;
    }

    /**
     * Prefers the total after the last '/' of Content-Range, so "bytes 0-99/5000" gives 5000. A
     * "*" total or a non-positive total falls through to Content-Length, which is trusted only
     * when Accept-Ranges is "bytes". Otherwise the result is -1.
     */
    public static long parseContentLength(java.util.Map map) {
        String headerValue = getHeaderValue("Content-Range", map);
        if (!headerValue.isEmpty()) {
            int j = headerValue.lastIndexOf(47);
            if (j >= 0 && j + 1 < headerValue.length()) {
                long j2;
                try {
                    j2 = Long.parseLong(headerValue.substring(j + 1).trim());
                    if (j2 <= 0) {
                        j2 = -1;
                    }
                } catch (NumberFormatException e) {
                    j2 = -1;
                }
                if (j2 > 0) {
                    return j2;
                }
            }
        }
        headerValue = getHeaderValue("Accept-Ranges", map);
        if (!"bytes".equalsIgnoreCase(headerValue.trim())) {
            return -1;
        }
        String headerValue2 = getHeaderValue("Content-Length", map);
        long j3 = -1;
        try {
            long parsed = Long.parseLong(headerValue2 != null ? headerValue2.trim() : "");
            if (parsed > 0) {
                j3 = parsed;
            }
        } catch (NumberFormatException e) {
        }
        return j3;
    }

    /**
     * Two request lists match only when both are non-null and agree element by element on URI
     * text, offset and length, so two nulls compare as different.
     */
    public static boolean sameSegments(SegmentList segmentList, SegmentList segmentList2) {
        if (segmentList == null || segmentList2 == null) {
            return false;
        }
        List list = segmentList.segments;
        List list2 = segmentList2.segments;
        if (list.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            UriRange uriRange = (UriRange) list.get(i);
            UriRange uriRange2 = (UriRange) list2.get(i);
            if (uriRange == null || uriRange2 == null || !uriRange.uri.toString().equals(uriRange2.uri.toString()) || uriRange.offset != uriRange2.offset || uriRange.length != uriRange2.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the ids, in list order, of entries overlapping the half-open window [j, j2) that are
     * in neither set. An empty window gives an empty list, and hashSet2 must not be null.
     */
    public static List selectSegmentsToLoad(List list, long j, long j2, HashSet hashSet, HashSet hashSet2) {
        if (list == null || list.isEmpty() || j2 <= j) {
            return Collections.EMPTY_LIST;
        }
        Set set = hashSet;
        if (set == null) {
            set = Collections.EMPTY_SET;
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (obj != null) {
                int i = ((TrackInfo) obj).index;
                long j3 = ((TrackInfo) obj).startTime;
                if (((TrackInfo) obj).duration + j3 > j && j3 < j2 && !set.contains(Integer.valueOf(i)) && !hashSet2.contains(Integer.valueOf(i))) {
                    arrayList.add(Integer.valueOf(i));
                }
            }
        }
        return arrayList;
    }

    public static String buildCacheKey(long j, String str, long j2, long j3) {
        String trim = String.valueOf(str == null ? "" : str.trim());
        int indexOf = trim.indexOf(63);
        int indexOf2 = trim.indexOf(35);
        int length = trim.length();
        if (indexOf >= 0) {
            length = Math.min(length, indexOf);
        }
        if (indexOf2 >= 0) {
            length = Math.min(length, indexOf2);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(j);
        sb.append("\n");
        sb.append(trim.substring(0, length));
        sb.append("\n");
        sb.append(Math.max(0L, j2));
        sb.append("\n");
        sb.append(j3);
        return sb.toString();
    }

    /**
     * Returns at once if every byte of the range is already cached. Otherwise it streams the range
     * through a data source that reads and writes the shared SimpleCache, on the calling thread.
     */
    public final void cacheSegment(UriRange uriRange) throws InterruptedIOException, UnsupportedEncodingException, ParserException, DataSourceException, CacheException {
        CacheDataSourceCreator cacheDataSource;
        if (uriRange == null || isSegmentCached(uriRange)) {
            return;
        }
        DataSourceBuilder dataSourceBuilder = new DataSourceBuilder();
        SimpleCache cache = PlaybackCacheManager.getCache(appContext);
        DefaultHttpDataSourceFactory createDataSourceFactory = createDataSourceFactory();
        SimpleCache writeCache = PlaybackCacheManager.getCache(appContext);
        HttpDataSourceFactory upstream = createDataSourceFactory.createDataSource();
        cacheDataSource = new CacheDataSourceCreator(cache, upstream, dataSourceBuilder.build(), new CacheDataSource(Objects.requireNonNull(writeCache)), 1 | 2);
        java.util.Map map = Collections.EMPTY_MAP;
        Uri uri = uriRange.uri;
        long j = uriRange.offset;
        long j2 = uriRange.length;
        // A missing or non-positive length becomes -1, which requests everything to the end of the
        // resource.
        if (j2 <= 0 || j2 == -1) {
            j2 = -1;
        }
        CommonUtils.checkNotNull(uri, "The uri must be set.");
        DataSpec dataSpec = new DataSpec(uri, 0L, 1, null, map, j, j2, null, 4);
        CacheTask task =
                new CacheTask(cacheDataSource, dataSpec);
        // The task is registered under the lock only if the session is still open, so close either
        // sees it and cancels it or this call returns without caching.
        synchronized (this) {
            if (closed) {
                return;
            }
            activeTasks.add(task);
        }
        try {
            task.cache();
        } finally {
            // The task is removed even when cache() throws, so activeTasks holds only running
            // tasks.
            synchronized (this) {
                activeTasks.remove(task);
            }
        }
    }

    @Override
    public final void close() {
        // Set before taking the lock so that concurrent callbacks, which check closed, stop
        // scheduling right away.
        this.closed = true;
        HashSet hashSet;
        synchronized (this) {
            hashSet = new HashSet(this.activeTasks);
            this.activeTasks.clear();
        }
        // Cancellation happens on a snapshot taken outside the lock, so running tasks that remove
        // themselves under the lock cannot deadlock with it.
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            ((CacheTask) it.next()).canceled = true;
        }
        // shutdownNow drops queued loads and interrupts the workers; cachedSegments is left as it
        // is.
        this.executor.shutdownNow();
        synchronized (this) {
            this.loadingSegments.clear();
            this.failedSegments.clear();
            this.retryCounts.clear();
            this.segmentsById.clear();
            this.idsByKey.clear();
            this.segmentList = Collections.EMPTY_LIST;
        }
    }

    /**
     * z marks success and z2 a failure that counts toward retries. Either outcome is applied only
     * if segmentsById still holds an identical request list for that id, so results for a list
     * replaced by a reload are ignored.
     */
    public final void onSegmentFinished(SegmentList segmentList, boolean z, boolean z2) {
        synchronized (this) {
            int i = segmentList.info.index;
            this.loadingSegments.remove(Integer.valueOf(i));
            boolean sameSegments = sameSegments(segmentList, (SegmentList) this.segmentsById.get(Integer.valueOf(i)));
            if (z && !this.closed && sameSegments) {
                this.cachedSegments.add(Integer.valueOf(i));
                this.retryCounts.remove(Integer.valueOf(i));
                this.failedSegments.remove(Integer.valueOf(i));
            } else if (z2 && !this.closed && sameSegments) {
                // First failure: the count becomes 1 and the segment stays eligible. Second
                // failure: the count reaches 2 and the id moves to failedSegments.
                int intValue = ((Integer) CacheUtils.getOrZero(this.retryCounts, i)).intValue() + 1;
                this.retryCounts.put(Integer.valueOf(i), Integer.valueOf(intValue));
                if (this.closed || intValue <= 0 || intValue >= 2) {
                    this.failedSegments.add(Integer.valueOf(i));
                }
            }
            if (!this.closed) {
                // A finished load frees a slot, so scheduling runs again here.
                maybeLoadSegments();
            }
        }
    }

    /**
     * A new factory is built on each call, with a 12 s connect timeout, a 20 s read timeout and
     * cross-protocol redirects allowed. The session headers are applied only when there are some,
     * and the upstream factory is attached only when one was given.
     */
    public final DefaultHttpDataSourceFactory createDataSourceFactory() {
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(2);
        defaultHttpDataSourceFactory.allowCrossProtocolRedirects = true;
        defaultHttpDataSourceFactory.connectTimeoutMs = 12000;
        defaultHttpDataSourceFactory.readTimeoutMs = 20000;
        if (!this.requestHeaders.isEmpty()) {
            defaultHttpDataSourceFactory.setDefaultRequestProperties(this.requestHeaders);
        }
        Object obj = this.upstreamFactory;
        if (obj != null) {
            defaultHttpDataSourceFactory.dataSourceFactory = (D_2) obj;
        }
        return defaultHttpDataSourceFactory;
    }

    /**
     * Ignores dynamic manifests and manifests without periods, and uses the first period only.
     * Each segment of the type 2 pick becomes one timeline entry, paired with the type 1 pick's
     * segment that covers the same time.
     */
    public final synchronized void onDashManifest(DashManifest dashManifest) {
        if (!this.closed && !dashManifest.dynamic && dashManifest.periods.size() != 0) {
            Period period = dashManifest.getPeriod(0);
            long d = dashManifest.getPeriodDurationUs(0);
            CacheRequest findBestRepresentation = findBestRepresentation(period, 2, d);
            CacheRequest findBestRepresentation2 = findBestRepresentation(period, 1, d);
            if (findBestRepresentation != null && findBestRepresentation.endOffset > 0) {
                // The capacity hint is capped at Integer.MAX_VALUE so the int cast cannot
                // overflow.
                ArrayList arrayList = new ArrayList((int) Math.min(2147483647L, findBestRepresentation.endOffset));
                this.segmentsById.clear();
                this.cachedSegments.clear();
                this.failedSegments.clear();
                this.retryCounts.clear();
                // The period start is in ms and segment times are in us. With a start of 10000 ms
                // and a segment time of 4000000 us, the entry starts at (10000000 + 4000000) /
                // 1000 = 14000 ms.
                long max = Math.max(0L, period.startMs) * 1000;
                int i = 0;
                for (long j = 0; j < findBestRepresentation.endOffset; j++) {
                    long j2 = findBestRepresentation.startOffset + j;
                    long max2 = Math.max(0L, findBestRepresentation.format.getTimeUs(j2));
                    long max3 = Math.max(0L, findBestRepresentation.format.getDurationUs(j2, d));
                    TrackInfo trackInfo = new TrackInfo(i, (max + max2) / 1000, max3 / 1000);
                    ArrayList arrayList2 = new ArrayList();
                    // Each request list holds, in order: the primary init range, the primary
                    // segment, then the secondary init range and segment. The init ranges are
                    // cached alongside every segment.
                    addSegmentRequest(arrayList2, findBestRepresentation.dataSource.initialization, findBestRepresentation.key);
                    addSegmentRequest(arrayList2, findBestRepresentation.format.getSegmentUrl(j2), findBestRepresentation.key);
                    if (findBestRepresentation2 != null && findBestRepresentation2.endOffset > 0) {
                        long b = findBestRepresentation2.format.getSegmentNum(max2, d);
                        addSegmentRequest(arrayList2, findBestRepresentation2.dataSource.initialization, findBestRepresentation2.key);
                        addSegmentRequest(arrayList2, findBestRepresentation2.format.getSegmentUrl(b), findBestRepresentation2.key);
                    }
                    // Ids are assigned only to segments that yield at least one request, so ids
                    // stay consecutive from 0.
                    if (!arrayList2.isEmpty()) {
                        SegmentList segmentList = new SegmentList(trackInfo, arrayList2);
                        arrayList.add(trackInfo);
                        this.segmentsById.put(Integer.valueOf(i), segmentList);
                        if (isChunkCached(segmentList)) {
                            this.cachedSegments.add(Integer.valueOf(i));
                        }
                        i++;
                    }
                }
                // Nothing was usable; the maps stay cleared, and manifestPending stays as it was,
                // so nothing loads.
                if (arrayList.isEmpty()) {
                    return;
                }
                this.segmentList = Collections.unmodifiableList(arrayList);
                this.durationMs = this.durationMs > 0L ? this.durationMs : Math.max(0L, dashManifest.durationMs);
                CodecFormat codecFormat = findBestRepresentation.dataSource.format;
                if (codecFormat != null && codecFormat.bitrate > 0) {
                    if (findBestRepresentation2 != null) {
                        CodecFormat codecFormat2 = findBestRepresentation2.dataSource.format;
                        if (codecFormat2 != null) {
                            Math.max(0, codecFormat2.bitrate);
                        }
                    }
                    int i2 = findBestRepresentation.dataSource.format.bitrate;
                }
                this.manifestPending = false;
                maybeLoadSegments();
                return;
            }
        }
    }

    /**
     * Rebuilds the timeline from an HLS media playlist while keeping per-id state for segments
     * whose key is unchanged. Everything is first built into fresh collections, then swapped in,
     * so segments that left the playlist lose their state.
     */
    public final synchronized void onPlaylistLoaded(Uri uri, MediaPlaylist mediaPlaylist) {
        if (this.closed) {
            return;
        }
        ArrayList arrayList = new ArrayList(mediaPlaylist.segments.size());
        java.util.HashMap hashMap = new java.util.HashMap(this.segmentsById);
        java.util.HashMap hashMap2 = new java.util.HashMap();
        HashSet hashSet = new HashSet();
        for (int i = 0; i < mediaPlaylist.segments.size(); i++) {
            PlaylistSegment mediaSegment = (MediaSegment) mediaPlaylist.segments.get(i);
            long max = Math.max(0L, mediaSegment.relativeStartTimeUs / 1000);
            long max2 = Math.max(0L, mediaSegment.durationUs / 1000);
            Uri segmentUri = CommonUtils.resolveUri(uri.toString(), mediaSegment.url);
            // The key uses mediaSequence + i, so the same segment keeps its key, and therefore its
            // id, after the window slides by one.
            String buildCacheKey = buildCacheKey(mediaPlaylist.mediaSequence + i, segmentUri.toString(), Math.max(0L, mediaSegment.byteRangeOffset), mediaSegment.byteRangeLength);
            Integer num = (Integer) this.idsByKey.get(buildCacheKey);
            if (num == null) {
                num = Integer.valueOf(this.nextSegmentId++);
                this.idsByKey.put(buildCacheKey, num);
            }
            TrackInfo trackInfo = new TrackInfo(num.intValue(), max, max2);
            SegmentList segmentList = new SegmentList(trackInfo, segmentUri, Math.max(0L, mediaSegment.byteRangeOffset), mediaSegment.byteRangeLength);
            arrayList.add(trackInfo);
            hashMap2.put(num, segmentList);
            SegmentList segmentList2 = (SegmentList) hashMap.get(num);
            // Counts as cached when it was cached before under an identical request list, or when
            // the cache store already holds all of its bytes.
            if ((this.cachedSegments.contains(num) && sameSegments(segmentList2, segmentList)) || isChunkCached(segmentList)) {
                hashSet.add(num);
            }
            // A changed request list under the same id starts over with no failures and no
            // retries.
            if (!sameSegments(segmentList2, segmentList)) {
                this.failedSegments.remove(num);
                this.retryCounts.remove(num);
            }
        }
        this.segmentsById.clear();
        this.segmentsById.putAll(hashMap2);
        // retainAll followed by addAll leaves cachedSegments equal to the ids collected in this
        // pass.
        this.cachedSegments.retainAll(hashSet);
        this.cachedSegments.addAll(hashSet);
        this.failedSegments.retainAll(hashMap2.keySet());
        this.retryCounts.keySet().retainAll(hashMap2.keySet());
        this.segmentList = Collections.unmodifiableList(arrayList);
        this.durationMs = Math.max(this.durationMs, Math.max(0L, mediaPlaylist.durationUs / 1000));
        this.manifestPending = false;
        maybeLoadSegments();
    }

    /**
     * Master playlists are ignored. cacheEnabled is set true in the constructor, so every media
     * playlist reaches onPlaylistLoaded.
     */
    public final void onManifestParsed(Uri uri, Manifest manifest) {
        if (!(manifest instanceof MasterPlaylist) && (manifest instanceof MediaPlaylist)) {
            MediaPlaylist mediaPlaylist = (MediaPlaylist) manifest;
            if (this.cacheEnabled || mediaPlaylist.hasEndTag) {
                onPlaylistLoaded(uri, mediaPlaylist);
            } else {
                synchronized (this) {
                    this.manifestPending = true;
                }
            }
        }
    }

    /**
     * Only for plain media, and only once both size and duration are known. The file is cut into 4
     * MiB chunks whose times are proportional to their byte positions. For 10485760 bytes over
     * 100000 ms, this gives chunks of 4, 4 and 2 MiB spanning 0–40000, 40000–80000 and
     * 80000–100000 ms.
     */
    public final synchronized void buildByteChunks() {
        List arrayList;
        if (!this.closed && !this.isHls && !this.isDash && !this.cacheStarted && this.totalBytes > 0 && this.durationMs > 0) {
            // Estimated bitrate in bits per second; the result is not used further.
            long estimatedBitrate;
            long j2 = this.totalBytes;
            long j3 = this.durationMs;
            try {
                estimatedBitrate = Math.max(1L, Math.multiplyExact(j2, 8000L) / j3);
            } catch (ArithmeticException e) {
                estimatedBitrate = 0L;
            }
            long j4 = this.totalBytes;
            long j5 = this.durationMs;
            if (j4 <= 0 || j5 <= 0) {
                arrayList = Collections.EMPTY_LIST;
            } else {
                arrayList = new ArrayList();
                int i = 0;
                for (long j6 = 0; j6 < j4; j6 += 4194304L) {
                    long j = Math.min(4194304L, j4 - j6);
                    long round = Math.round(j6 * (double) j5 / (double) j4);
                    // Both ends are rounded from byte positions, and each duration is the
                    // difference of those rounded ends, so adjacent chunks meet exactly with no
                    // gap or overlap.
                    long round1 = Math.round((j6 + j) * (double) j5 / (double) j4);
                    arrayList.add(new CacheRange(new TrackInfo(i, round, Math.max(0L, round1 - round)), j6, j));
                    i++;
                }
            }
            ArrayList arrayList2 = new ArrayList(arrayList.size());
            this.segmentsById.clear();
            this.cachedSegments.clear();
            this.failedSegments.clear();
            this.retryCounts.clear();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                CacheRange byteChunk = (CacheRange) it.next();
                SegmentList segmentList = new SegmentList(byteChunk.info, this.manifestUri, byteChunk.start, byteChunk.end);
                arrayList2.add(byteChunk.info);
                this.segmentsById.put(Integer.valueOf(byteChunk.info.index), segmentList);
                if (isChunkCached(segmentList)) {
                    this.cachedSegments.add(Integer.valueOf(byteChunk.info.index));
                }
            }
            this.segmentList = Collections.unmodifiableList(arrayList2);
            this.indexedDurationMs = this.durationMs;
            this.manifestPending = false;
            maybeLoadSegments();
        }
    }

    /**
     * When the range length is unknown, it is derived from the content length stored in the cache
     * metadata minus the offset. For example, offset 1000 with a stored length of 5000 checks 4000
     * bytes. If neither is known, the range counts as not cached.
     */
    public final boolean isSegmentCached(UriRange uriRange) {
        if (uriRange == null) {
            return false;
        }
        String uri = uriRange.uri.toString();
        long contentLength = LayoutFactory.getContentLength(PlaybackCacheManager.getCache(appContext).getContentMetadata(uri));
        long j = uriRange.length;
        long j2 = uriRange.offset;
        if (j <= 0 || j == -1) {
            if (contentLength <= 0 || contentLength <= Math.max(0L, j2)) {
                j = -1;
            } else {
                j = contentLength - Math.max(0L, j2);
            }
        }
        if (j <= 0) {
            return false;
        }
        SimpleCache cache = PlaybackCacheManager.getCache(appContext);
        long j3 = uriRange.offset;
        // The cache index is read under the cache's own monitor, and the range counts as cached
        // only when the cached bytes from the offset reach the full length.
        synchronized (cache) {
            CommonUtils.checkState(!cache.released);
            boolean z;

            CachedContent cachedContent = cache.contentIndex.getContent(uri);
            if (cachedContent != null) {
                if (cachedContent.getCachedBytes(j3, j) >= j) {
                    z = true;
                    return z;
                }
            }
            z = false;
            return z;
        }
    }

    /**
     * True only when every request in the list is fully cached; an empty list counts as not
     * cached.
     */
    public final boolean isChunkCached(SegmentList segmentList) {
        if (segmentList == null) {
            return false;
        }
        List list = segmentList.segments;
        for (Object obj : list) {
            if (!isSegmentCached((UriRange) obj)) {
                return false;
            }
        }
        return !list.isEmpty();
    }

    /**
     * Fetches and parses the DASH manifest on the calling thread, which blocks during network I/O.
     * A dynamic or empty manifest leaves manifestPending set. Errors are logged and leave state
     * unchanged, and the source is closed in every case.
     */
    public final void loadManifest(Uri uri) {
        if (!closed) {
            final HttpDataSourceFactory upstream = createDataSourceFactory().createDataSource();
            java.util.Map map = Collections.EMPTY_MAP;
            CommonUtils.checkNotNull(uri, "The uri must be set.");
            DataSpec dataSpec = new DataSpec(uri, 0L, 1, null, map, 0L, -1L, null, 0);
            HttpDataSource httpDataSource = new HttpDataSource(upstream, dataSpec);
            try {
                httpDataSource.open();
                DashManifest dashManifest = new DashManifestParser().parse(uri, httpDataSource);
                if (dashManifest.dynamic || dashManifest.periods.size() == 0) {
                    synchronized (this) {
                        this.manifestPending = true;
                    }
                } else {
                    onDashManifest(dashManifest);
                }
            } catch (IOException e) {
                Log.w("PlaybackCacheSession", "Current episode DASH cache disabled: " + e.getMessage());
            } catch (RuntimeException e3) {
                Log.w("PlaybackCacheSession", "Current episode DASH cache disabled: " + e3.getMessage());
            } finally {
                try {
                    httpDataSource.close();
                } catch (IOException unused) {
                }
            }
        }
    }

    /**
     * Drops queued loads and cancels running ones, so whole-media caching started by the proxy
     * does not compete with the prefetch of the stretch ahead.
     */
    public final synchronized void cancelPrefetch() {
        // Clearing the queue drops loads that have not started yet. Their ids are removed from
        // loadingSegments below, so they can be selected again later.
        this.executor.getQueue().clear();
        for (Object task : this.activeTasks) {
            ((CacheTask) task).canceled = true;
        }
        this.loadingSegments.clear();
    }

    /**
     * Runs only on the first call, and never for HLS. reset clears the timeline and sets
     * manifestPending, so no load starts until a builder supplies a new list.
     */
    public final synchronized void start() {
        if (!this.closed && !this.isHls && !this.cacheStarted) {
            this.cacheStarted = true;
            reset();
        }
    }

    public final synchronized void refresh() {
        if (!this.closed) {
            maybeLoadSegments();
        }
    }

    /**
     * Promotes entries that the cache store already holds in full, walking from the later of
     * position and j. Entries that end at or before that point are skipped, and the walk stops at
     * the first entry still missing. It has no lock of its own; its caller here,
     * maybeLoadSegments, holds the instance lock.
     */
    public final void markCached(long j) {
        long max = Math.max(this.positionMs, j);
        for (Object obj : this.segmentList) {
            if (obj != null) {
                int i = ((TrackInfo) obj).index;
                if (((TrackInfo) obj).startTime + ((TrackInfo) obj).duration <= max) {
                    continue;
                } else {
                    Integer valueOf = Integer.valueOf(i);
                    if (this.cachedSegments.contains(valueOf)) {
                        continue;
                    } else if (isChunkCached((SegmentList) this.segmentsById.get(valueOf))) {
                        this.cachedSegments.add(valueOf);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Not synchronized itself; start calls it while holding the lock. It also clears idsByKey and
     * nextSegmentId, so HLS ids restart from 0.
     */
    public final void reset() {
        this.totalBytes = 0L;
        this.indexedDurationMs = 0L;
        this.segmentsById.clear();
        this.cachedSegments.clear();
        this.loadingSegments.clear();
        this.failedSegments.clear();
        this.retryCounts.clear();
        this.idsByKey.clear();
        this.generation++;
        this.manifestUrl = null;
        this.segmentCount = 0;
        this.pendingCount = 0;
        this.nextSegmentId = 0;
        this.segmentList = Collections.EMPTY_LIST;
        this.manifestPending = true;
    }

    /**
     * Nothing loads until a segment list exists, the session is ready and neither closed nor
     * paused, and no manifest is pending.
     */
    public final synchronized void maybeLoadSegments() {
        if (this.closed || this.paused || this.manifestPending || !this.ready || this.segmentList.isEmpty()) {
            return;
        }
        // Promotion runs first, so segments cached by other means are neither reloaded nor counted
        // as gaps.
        markCached(this.bufferedMs);
        this.mediaCachingComplete = this.cachedSegments.size() >= this.segmentList.size();
        // max below is the buffered end: the larger of bufferedMs and the contiguous cached end.
        long computeBufferedEnd = computeBufferedEnd(this.segmentList, this.bufferedMs, this.cachedSegments);
        long max = Math.max(this.bufferedMs, computeBufferedEnd);
        long computeLeaseDeadline = TvUtils.computeLeaseDeadline(this.positionMs, this.durationMs);
        long j3 = this.positionMs;
        long j4 = this.durationMs;
        boolean z = this.needsMore;
        long max2 = Math.max(0L, j3);
        long computeLeaseDeadline2 = TvUtils.computeLeaseDeadline(max2, j4);
        if (computeLeaseDeadline2 > max2) {
            long max3 = Math.max(max2, max);
            // When needsMore is false, loading resumes only once the lead has fallen to 420000 ms
            // or less. For example, at position 60000 with a buffered end of 500000, the lead is
            // 440000, so nothing is scheduled.
            if (max3 < computeLeaseDeadline2 && (z || max3 - max2 <= 420000)) {
                this.needsMore = true;
                long j5 = this.positionMs;
                long j6 = this.bufferedMs;
                long max4 = Math.max(Math.max(0L, j5), Math.max(j6, computeBufferedEnd));
                HashSet hashSet = new HashSet(this.loadingSegments);
                // Segments already loading and segments marked failed are both excluded from
                // selection.
                hashSet.addAll(this.failedSegments);
                List selectSegmentsToLoad = selectSegmentsToLoad(this.segmentList, max4, computeLeaseDeadline, this.cachedSegments, hashSet);
                // Keeps at most three loads in flight, matching the three executor threads.
                int max5 = Math.max(0, 3 - this.loadingSegments.size());
                List arrayList = (selectSegmentsToLoad == null || selectSegmentsToLoad.isEmpty() || max5 <= 0) ? Collections.EMPTY_LIST : new ArrayList(selectSegmentsToLoad.subList(0, Math.min(selectSegmentsToLoad.size(), max5)));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Integer num = (Integer) it.next();
                    SegmentList segmentList = (SegmentList) this.segmentsById.get(num);
                    // add returns false for an id already loading, which guards against submitting
                    // it twice.
                    if (segmentList != null && this.loadingSegments.add(num)) {
                        // The segment start time is the queue priority, so earlier parts of the
                        // timeline are cached before later ones.
                        this.executor.execute(new PrioritizedTask(this, segmentList.info.startTime, new UiActionTask(this, segmentList, 10)));
                    }
                }
                return;
            }
        }
        long max6 = Math.max(0L, this.positionMs);
        long max7 = Math.max(max6, max);
        // The lead counts as reached only when the buffered end is at or past the lease deadline;
        // otherwise -1 leaves needsMore unchanged.
        long max8 = max7 >= Math.max(max6, computeLeaseDeadline) ? Math.max(0L, max7 - max6) : -1;
        if (max8 >= 0) {
            if (this.needsMore) {
                Log.i("PlaybackCacheSession", "Current episode cache target reached positionMs=" + this.positionMs + " bufferedEndMs=" + max + " aheadMs=" + max8 + " targetAheadMs=1200000");
            }
            this.needsMore = false;
        }
    }

    /**
     * Picks one representation of the given adaptation type that has a segment index and a base
     * URL. With targetBytes 5000000 the bitrate budget is 4000000, and with targetBytes 0 there is
     * no limit. Returns null when nothing is usable or when the index reports no positive segment
     * count for the period.
     */
    public final CacheRequest findBestRepresentation(Period period, int i, long l) {
        if (period != null) {
            List list = period.adaptationSets;
            if (list != null) {
                long j2 = this.targetBytes;
                long j3 = j2 > 0 ? Math.round(j2 * 0.8) : Long.MAX_VALUE;
                long j4 = -1L;
                Representation representation = null;
                for (Object obj : list) {
                    if (obj != null && ((AdaptationSet) obj).type == i) {
                        Iterator it = ((AdaptationSet) obj).representations.iterator();
                        while (it.hasNext()) {
                            Representation representation2 = (Representation) it.next();
                            if (!(representation2 == null || representation2.getIndex() == null || representation2.baseUrls.isEmpty())) {
                                CodecFormat codecFormat = representation2.format;
                                long max2 = (codecFormat == null ? -1 : codecFormat.bitrate);
                                // The first usable representation is kept as a fallback. A later
                                // one replaces it when its positive bitrate fits the budget and
                                // beats the current pick or the current pick is over the budget,
                                // or when the current pick has no positive bitrate.
                                if (representation == null || ((max2 > 0 && max2 <= j3 && (max2 > j4 || j4 > j3)) || (j4 <= 0 && max2 > j4))) {
                                    j4 = max2;
                                    representation = representation2;
                                }
                            }
                        }
                    }
                }
                if (representation != null) {
                    SegmentIndex segmentIndex = representation.getIndex();
                    long v = segmentIndex.getSegmentCount(l);
                    if (v > 0 && v != -1) {
                        // Requests for this pick resolve against its first base URL, starting from
                        // its first segment number.
                        return new CacheRequest(representation, segmentIndex, ((BaseUrl) representation.baseUrls.get(0)).url, segmentIndex.getFirstSegmentNum(), v);
                    }
                }
            }
        }
        return null;
    }
}
