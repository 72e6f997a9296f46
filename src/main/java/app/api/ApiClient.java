/*
 * Client for a video backend: each call sends a numbered request with a binary field payload or a
 * JSON body through the transport, runs the reply through checkResponse, and decodes the body into
 * model objects. The boot reply is decoded once by loadAppConfig into a SiteConfig that search,
 * detail, user info and source parsing all consult. Search, detail, category and parse results go
 * through getOrLoad, a per-key single-flight cache guarded by this object's monitor. History and
 * favorite writes, and every login, clear that whole cache afterwards. Login state lives in the
 * loggedIn, signedOut and accountInvalid flags, and a received token is handed to the transport
 * through setLabel.
 */
package app.api;

import util.CacheUtils;

import media.ProtoBuffer;
import media.ProtoFieldHandler;

import audio.frame.StringFieldHandler;

import app.model.AccountInfo;
import app.model.AuthInfo;
import model.CategoryKey;
import app.model.CategoryResult;
import app.model.EpisodeInfo;
import app.model.HistoryItem;
import model.PlaySnapshot;
import app.model.PlaybackEvent;
import app.model.PlaylistData;
import app.model.SearchItem;
import app.model.SearchResult;

import app.catalog.AppSettings;
import app.catalog.BootEntry;
import app.catalog.CatalogFieldReader;
import app.catalog.ChannelEntry;
import app.catalog.Fingerprint;
import app.catalog.FavoriteCheckHandler;
import app.catalog.MessageParser;
import app.catalog.ParserConfig;
import app.catalog.Record;
import app.catalog.RequestOptions;
import app.catalog.SiteConfig;
import app.catalog.TvSessionInfo;
import app.catalog.UserInfo;

import app.danmaku.DataHolder;

import app.ui.MediaHelper;

import media.timeline.SampleTimeline;

import support.LoadLock;

import focus.FocusRequest;

import app.net.ApiResponse;

import app.rpc.Request;

import app.text.TextFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ApiClient {
    /**
     * Credentials read by ensureLoggedIn; the constructor sets both to empty strings.
     */
    public final String password;
    public final String account;
    public final DataHolder transport;
    public final byte[] bootPayload;
    /**
     * Decoded boot configuration: null until loadAppConfig succeeds, then reused by every later
     * call.
     */
    public SiteConfig appConfig;
    /**
     * Either flag makes ensureLoggedIn return without logging in, and stops loadAppConfig from
     * setting the boot title as the transport label.
     */
    public boolean loggedIn;
    public boolean signedOut;
    /**
     * When set, fetchUserInfo skips the user info token and builds the account from history alone;
     * a successful login or approved TV login clears it.
     */
    public boolean accountInvalid;
    public final HttpUtil store;
    /**
     * Lock of the login now running in ensureLoggedIn, or null; only read and replaced under this
     * object's monitor.
     */
    public LoadLock inFlightLoad;
    /**
     * Loaded values by cache key; read and written only inside synchronized blocks.
     */
    public final LruCache2 responseCache = new LruCache2(32, 0.75f, true, 0);
    /**
     * Cache key to the CacheRequestFuture of the load currently running for that key, so
     * concurrent callers can wait on it.
     */
    public final HashMap loaders = new HashMap();
    /**
     * Per-key counter bumped by invalidateKey; a load that sees a different count when it finishes
     * does not store its value.
     */
    public final HashMap versions = new HashMap();
    /**
     * Bumped by invalidateCaches; a load that started under an older revision never stores its
     * value.
     */
    public int revision;

    /**
     * Arrays.copyOf keeps later changes to the caller's array out of the boot request; a null
     * payload becomes an empty array.
     */
    public ApiClient(DataHolder transport, byte[] bootPayload) {
        this.store = new HttpUtil();
        this.transport = transport;
        this.bootPayload = bootPayload == null ? new byte[0] : Arrays.copyOf(bootPayload, bootPayload.length);
        this.account = "";
        this.password = "";
    }

    /**
     * Trims and parses the id; anything that is not a positive int throws. Example: " 42 " gives
     * 42, while "abc", "0" and null all throw IllegalStateException.
     */
    public static int parseVideoId(String vodId) {
        int parsed = 0;
        if (vodId != null) {
            try {
                parsed = Integer.parseInt(vodId.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        if (parsed <= 0) {
            throw new IllegalStateException("无效收藏视频 ID: " + (vodId == null ? "" : vodId));
        }
        return parsed;
    }

    /**
     * Runs the boot request only while appConfig is null, then builds lookup tables from the boot
     * entries and stores the result. A failed boot reply throws from checkResponse and leaves
     * appConfig null, so the next call tries again.
     */
    public final SiteConfig loadAppConfig() {
        if (appConfig == null) {
            DataHolder transport = this.transport;
            ApiResponse response = transport.executeRequest(new Request(1, 0, "AppBootRequest", "AppBootResponse", false), bootPayload);
            checkResponse(response);
            byte[] body = response.body();
            ArrayList fps = new ArrayList();
            LinkedHashMap fpById = new LinkedHashMap();
            ArrayList sortRaws = new ArrayList();
            LinkedHashMap filterRaws = new LinkedHashMap();
            LinkedHashMap languageFilterDigestMap = new LinkedHashMap();
            ArrayList groups = new ArrayList();
            ArrayList displayLabels = new ArrayList();
            ArrayList domains = new ArrayList();
            ArrayList sections = new ArrayList();
            ArrayList langs = new ArrayList();
            ArrayList languages = new ArrayList();
            ArrayList yearRanges = new ArrayList();
            // One-element arrays act as output slots that CatalogFieldReader fills while it walks
            // the boot body; each keeps its initial value unless the reader replaces it.
            RequestOptions[] requestOptionsRef = new RequestOptions[]{new RequestOptions("", false, true)};
            List[] pendingSortsRef = new List[]{Collections.EMPTY_LIST};
            Map[] pendingFiltersRef = new Map[]{Collections.EMPTY_MAP};
            app.model.SourceInfo[] authInfoRef = new app.model.SourceInfo[]{null};
            String[] currentPageLabelRef = new String[]{""};
            FocusRequest[] pageConfigRef = new FocusRequest[]{new FocusRequest(11, 1)};
            AppSettings[] appSettingsRef = new AppSettings[]{new AppSettings(false, false, false, true, false, false, "", "", "", "TV 授权登录暂不可用")};
            ChannelEntry[] liveSourceRef = new ChannelEntry[]{null};
            ChannelEntry[] danmakuStateRef = new ChannelEntry[]{null};
            new ProtoBuffer(body).parseFields(new CatalogFieldReader(sections, requestOptionsRef, languages, pageConfigRef, fps, yearRanges, fpById, langs, domains, sortRaws, pendingSortsRef, pendingFiltersRef, liveSourceRef, danmakuStateRef, currentPageLabelRef, groups, filterRaws, languageFilterDigestMap, authInfoRef, appSettingsRef, displayLabels));
            LinkedHashMap parserIdByName = new LinkedHashMap();
            LinkedHashMap parsersByKey = new LinkedHashMap();
            LinkedHashMap displayNames = new LinkedHashMap();
            LinkedHashMap privateByName = new LinkedHashMap();
            LinkedHashMap headersByName = new LinkedHashMap();
            // Each boot entry maps its names to a parser id, a display name, a private flag,
            // parser fingerprints and extra headers. Later entries overwrite earlier ones that
            // share a name.
            Iterator iterator = fps.iterator();
            while (iterator.hasNext()) {
                BootEntry bootEntry = (BootEntry) iterator.next();
                ArrayList keywords = new ArrayList();
                String serverName = bootEntry.normalizedServerName;
                ArrayList ids = bootEntry.aliases;
                // Names come from the server name, the hint and the channel digest; an entry with
                // no usable name adds nothing to any table.
                MessageParser.addNormalizedName(serverName, keywords);
                MessageParser.addNormalizedName(bootEntry.hint, keywords);
                MessageParser.addNormalizedName(bootEntry.channelDigest, keywords);
                if (keywords.isEmpty()) {
                    continue;
                }
                // The private flag is recorded only when the entry carries an auth group.
                if (bootEntry.authGroupPresent) {
                    boolean privateRequired = bootEntry.privateAccess;
                    Iterator iterator3 = keywords.iterator();
                    while (iterator3.hasNext()) {
                        privateByName.put((String) iterator3.next(), privateRequired);
                    }
                }
                // Display name choice: the channel digest, unless it is empty or equals the server
                // name ignoring case, then the hint under the same test, else none. Example:
                // server "Foo", digest "foo", hint "Bar" gives "Bar".
                String buildKey = bootEntry.channelDigest.trim();
                if (buildKey.isEmpty() || buildKey.equalsIgnoreCase(bootEntry.normalizedServerName.trim())) {
                    buildKey = bootEntry.hint.trim();
                    if (buildKey.isEmpty() || buildKey.equalsIgnoreCase(bootEntry.normalizedServerName.trim())) {
                        buildKey = "";
                    }
                }
                if (!buildKey.isEmpty()) {
                    Iterator iterator5 = keywords.iterator();
                    while (iterator5.hasNext()) {
                        displayNames.put((String) iterator5.next(), buildKey);
                    }
                }
                // Alias ids are deduplicated in their original order, and ids with no parser
                // config or a non-searchable one are skipped. The first parser that remains
                // decides the parser id for all of this entry's names.
                ArrayList entries = new ArrayList();
                Set seen = new LinkedHashSet();
                ParserConfig first = null;
                Iterator iterator6 = ids.iterator();
                while (iterator6.hasNext()) {
                    Integer id = (Integer) iterator6.next();
                    if (!seen.add(id)) continue;
                    ParserConfig payload = (ParserConfig) fpById.get(id);
                    if (payload == null || !payload.searchable) continue;
                    entries.add(new Fingerprint(payload.id, payload.name, payload.group, payload.extras, payload.tag, payload.enabled, payload.digest, payload.prefetch));
                    if (first == null) {
                        int parserId = payload.id;
                        Iterator iterator8 = keywords.iterator();
                        while (iterator8.hasNext()) {
                            parserIdByName.put((String) iterator8.next(), parserId);
                        }
                        first = payload;
                    }
                }
                if (ids.isEmpty()) {
                    // Fall back to a prefetching parser only when none of the names is mapped yet
                    boolean alreadyMapped = false;
                    Iterator iterator10 = keywords.iterator();
                    while (iterator10.hasNext()) {
                        if (parserIdByName.containsKey((String) iterator10.next())) {
                            alreadyMapped = true;
                            break;
                        }
                    }
                    if (!alreadyMapped) {
                        iterator6 = fpById.values().iterator();
                        while (iterator6.hasNext()) {
                            ParserConfig candidate = (ParserConfig) iterator6.next();
                            // The first searchable prefetch parser in config order whose aliases
                            // or keywords share a name with this entry is used, and the scan stops
                            // there.
                            if (candidate.searchable && candidate.prefetch && (MessageParser.containsAny(keywords, candidate.aliases) || MessageParser.containsAny(keywords, candidate.keywords))) {
                                int parserId2 = candidate.id;
                                Iterator iterator13 = keywords.iterator();
                                while (iterator13.hasNext()) {
                                    parserIdByName.put((String) iterator13.next(), parserId2);
                                }
                                entries.add(new Fingerprint(candidate.id, candidate.name, candidate.group, candidate.extras, candidate.tag, candidate.enabled, candidate.digest, candidate.prefetch));
                                first = candidate;
                                break;
                            }
                        }
                    }
                }
                // Each name gets its own copy of the fingerprint list, stored under its normalized
                // key.
                if (!entries.isEmpty()) {
                    Iterator iterator7 = keywords.iterator();
                    while (iterator7.hasNext()) {
                        parsersByKey.put(SiteConfig.normalizeKey((String) iterator7.next()), new ArrayList(entries));
                    }
                }
                // The first parser's extras are merged before the entry's own extras. The
                // resulting single map is shared by all of the entry's names.
                LinkedHashMap importedHeaders = new LinkedHashMap();
                if (first != null) {
                    MessageParser.mergeHeaders(importedHeaders, first.extras);
                }
                MessageParser.mergeHeaders(importedHeaders, bootEntry.extras);
                if (!importedHeaders.isEmpty()) {
                    Iterator iterator8 = keywords.iterator();
                    while (iterator8.hasNext()) {
                        headersByName.put((String) iterator8.next(), importedHeaders);
                    }
                }
            }
            // Reads the slots filled by the field reader and assembles the immutable SiteConfig
            // from them and the tables built above.
            RequestOptions requestOptions = requestOptionsRef[0];
            FocusRequest pageConfig = pageConfigRef[0];
            SiteConfig siteConfig = new SiteConfig(parserIdByName, currentPageLabelRef[0], sortRaws, filterRaws, languageFilterDigestMap, authInfoRef[0], pendingSortsRef[0], pendingFiltersRef[0], displayNames, privateByName, headersByName, groups, displayLabels, domains, sections, langs, languages, requestOptions.enabled, requestOptions.label, appSettingsRef[0], pageConfig.first, pageConfig.second, liveSourceRef[0], danmakuStateRef[0], yearRanges, parsersByKey);
            appConfig = siteConfig;
            // The boot title becomes the transport label only when no login has happened and the
            // user has not signed out.
            if (!loggedIn && !signedOut && !siteConfig.displayTitle.isEmpty()) {
                transport.setLabel(this.appConfig.displayTitle);
            }
        }
        return this.appConfig;
    }

    /**
     * Returns the response unchanged when code is 0; otherwise it always throws. The exception
     * type tells callers whether to ask for login, report missing rights, or show a generic
     * failure.
     */
    public static ApiResponse checkResponse(ApiResponse response) {
        int code = response.code;
        String message = response.message;
        // The loaders read the checked response from the call.
        if (code == 0) return response;
        // Login failures become AuthException, with a default message when the server sent a blank
        // one.
        if (isLoginRequired(message, code)) throw new AuthException(message.trim().isEmpty() ? "请先登录" : message.trim());
        final String str3 = message.trim();
        final String lowerCase = str3.toLowerCase(Locale.ROOT);
        // Messages about permissions, membership, expiry, payment or trial viewing, plus any
        // containing "vip" or "permission" in any case, become PermissionDeniedException.
        if (!str3.isEmpty() && !isLoginRequired(str3, code) && (
                str3.contains("播放权限")
                        || str3.contains("观看权限")
                        || str3.contains("没有权限")
                        || str3.contains("无权限")
                        || str3.contains("权限不足")
                        || str3.contains("无权")
                        || str3.contains("未授权")
                        || str3.contains("不能观看")
                        || str3.contains("无法观看")
                        || str3.contains("用户组")
                        || str3.contains("等级不足")
                        || str3.contains("已到期")
                        || str3.contains("续费")
                        || str3.contains("仅限")
                        || str3.contains("会员")
                        || str3.contains("开通")
                        || str3.contains("付费")
                        || str3.contains("购买")
                        || str3.contains("试看")
                        || lowerCase.contains("vip")
                        || lowerCase.contains("permission"))) {
            throw new PermissionDeniedException(message.trim().isEmpty() ? "当前账号没有播放权限" : message.trim());
        }
        // Any other nonzero code becomes an IllegalStateException carrying both the code and the
        // raw message.
        throw new IllegalStateException("后端响应失败: " + code + " " + message);
    }

    /**
     * Code 1 counts as login-required when the message contains the login word or "auth" in any
     * case. Three fixed login phrases count for any code. Example: code 1 with "Auth expired" is
     * true, code 2 with "auth failed" is false.
     */
    public static boolean isLoginRequired(String message, int code) {
        String trimmed = message.trim();
        return code == 1 && (trimmed.contains("登录") || trimmed.toLowerCase(Locale.ROOT).contains("auth")) || trimmed.contains("请先登录") || trimmed.contains("未登录") || trimmed.contains("登录后");
    }

    /**
     * True only for an http or https URL whose path, ignoring case, ends in a listed media
     * extension.
     */
    public static boolean isDirectMediaUrl(String value) {
        String str2 = value.trim();
        if (str2.isEmpty()) return false;
        final String lowerCase = str2.toLowerCase(Locale.US);
        if (lowerCase.startsWith("http://") || lowerCase.startsWith("https://")) {
            // Cuts the lowercased URL at the first '?' or '#', whichever comes first, so the query
            // and fragment do not hide the extension.
            final int indexOf = lowerCase.indexOf(63);
            final int indexOf2 = lowerCase.indexOf(35);
            final int length = lowerCase.length();
            final int n = indexOf >= 0 ? Math.min(length, indexOf) : length;
            final String substring = lowerCase.substring(0, indexOf2 >= 0 ? Math.min(n, indexOf2) : n);
            if (substring.endsWith(".m3u8") || substring.endsWith(".mp4")) return true;
            if (substring.endsWith(".flv")) return true;
            if (substring.endsWith(".mkv")) return true;
            if (substring.endsWith(".webm")) return true;
            if (substring.endsWith(".mov")) return true;
            if (substring.endsWith(".avi")) return true;
            if (substring.endsWith(".ts")) return true;
        }
        return false;
    }

    /**
     * The expiry is in seconds and compared with the current time in seconds. A null record, or
     * one expiring exactly now, is not fresh.
     */
    public static boolean isFresh(Record cache) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (cache == null) return false;
        if (cache.expires > currentTimeMillis / 1000L) return true;
        return false;
    }

    public static String escapeJson(String value) {
        final String s;
        char c;
        final StringBuilder sb;
        s = value == null ? "" : value;
        sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); ++i) {
            c = s.charAt(i);
            if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\t') {
                sb.append("\\t");
            } else {
                if (c < '\u0020') {
                    sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Copies each entry with a trimmed, non-empty key into map, replacing any key that matches
     * ignoring case; null values become "". Example: map {"Referer": "a"} with source {" referer
     * ": "b"} ends as {"referer": "b"}.
     */
    public static void mergeIgnoreCase(Map map, Map source) {
        if (source != null && !source.isEmpty()) {
            Iterator iterator = source.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry currentKey = (Map.Entry) iterator.next();
                String trimmedKey = currentKey.getKey() == null ? "" : ((String) currentKey.getKey()).trim();
                if (trimmedKey.isEmpty()) continue;
                // Drop an existing key that differs only in case
                Iterator iterator2 = map.keySet().iterator();
                String key = null;
                while (iterator2.hasNext()) {
                    final String s2 = (String) iterator2.next();
                    if (trimmedKey.equalsIgnoreCase(s2)) {
                        key = s2;
                        break;
                    }
                }
                if (key != null) map.remove(key);
                map.put(trimmedKey, currentKey.getValue() == null ? "" : (String) currentKey.getValue());
            }
        }
    }

    /**
     * The cache key is built first so it matches the one parseSource invalidates. The json flag
     * selects which cache policy may keep the result, and the HomeSectionTask loads it on a miss.
     */
    public final Record parseWith(ParserCandidate parser1, String type, EpisodeInfo episode, SiteConfig context) {
        String cacheKey = parseCacheKey(parser1, type, episode);
        if (parser1.nonJson) throw new IllegalStateException("客户端解析器仅支持 JSON: " + type);
        MediaHelper cachePolicy = parser1.json ? new MediaHelper(11) : new MediaHelper(12);
        return (Record) getOrLoad(cacheKey, new HomeSectionTask(this, parser1, context, episode, type), cachePolicy);
    }

    /**
     * Sends the trimmed payload as the raw data_json value when it starts with "{"; anything else,
     * including null or "  [1]", is sent as "{}".
     */
    public final void uploadClientData(String payload) {
        ensureLoggedIn();
        final String trim;
        final byte[] bytes;
        final ApiResponse sendRequest;
        trim = payload == null ? "" : payload.trim();
        bytes = ("{\"data_key\":\"" + escapeJson("custom_screen_adjust_archives") + "\",\"data_json\":" + (trim.startsWith("{") ? trim : "{}") + "}").getBytes(StandardCharsets.UTF_8);
        sendRequest = transport.executeRequest(TextFactory.newRequest(49, "UserClientDataPayload", "Empty"), bytes);
        checkResponse(sendRequest);
    }

    /**
     * A vodId that is missing, non-numeric or not positive makes this return silently, before any
     * login attempt or request.
     */
    public final void addHistory(HistoryItem item) {
        String vodId = item.vodId;
        int parsedId;
        if (vodId != null) {
            try {
                parsedId = Integer.parseInt(vodId.trim());
            } catch (NumberFormatException e) {
                parsedId = 0;
            }
        } else {
            parsedId = 0;
        }
        if (parsedId <= 0) return;
        ensureLoggedIn();
        System.currentTimeMillis();
        byte[] payload;
        if (MessageParser.parseIntOrZero(vodId) <= 0) {
            payload = new byte[0];
        } else {
            String sourceName = item.sourceName;
            ProtoFieldHandler record;
            if (MessageParser.parseIntOrZero(vodId) <= 0) {
                record = null;
            } else {
                int videoId = MessageParser.parseIntOrZero(vodId);
                // The video reference is a nested message holding the id and the name, embedded as
                // field 1 of the history record.
                ProtoFieldHandler vodRef = new ProtoFieldHandler(6);
                vodRef.writeUInt32Field(1, videoId);
                vodRef.writeStringField(item.vodName, 3);
                record = new ProtoFieldHandler(6);
                record.writeBytesField(((ByteArrayOutputStream) vodRef.target).toByteArray(), 1);
                record.writeUInt32Field(2, item.episodeIndex);
                double position = item.position;
                // field 3 is a fixed64 double, written little-endian
                record.writeTag(3, 1);
                long doubleToLongBits = Double.doubleToLongBits(position);
                ByteArrayOutputStream out = (ByteArrayOutputStream) record.target;
                out.write((int) (doubleToLongBits & 0xffL));
                out.write((int) (doubleToLongBits >>> 8 & 0xffL));
                out.write((int) (doubleToLongBits >>> 16 & 0xffL));
                out.write((int) (doubleToLongBits >>> 24 & 0xffL));
                out.write((int) (doubleToLongBits >>> 32 & 0xffL));
                out.write((int) (doubleToLongBits >>> 40 & 0xffL));
                out.write((int) (doubleToLongBits >>> 48 & 0xffL));
                out.write((int) (doubleToLongBits >>> 56 & 0xffL));
                // Duration is clamped to int range, so 3000000000 is sent as 2147483647.
                record.writeInt32Field(5, (int) Math.min(2147483647L, item.duration));
                record.writeStringField(item.episodeName, 8);
                record.writeInt32Field(9, videoId);
                // Field 4 is written only for a non-empty source name.
                if (!sourceName.isEmpty()) {
                    record.writeStringField(sourceName, 4);
                }
            }
            // The record is wrapped as field 1 of the outer request message.
            ProtoFieldHandler wrapper = new ProtoFieldHandler(6);
            wrapper.writeBytesField(((ByteArrayOutputStream) record.target).toByteArray(), 1);
            payload = ((ByteArrayOutputStream) wrapper.target).toByteArray();
        }
        Request request = new Request(7, 401, "HistoryAddRequest", "HistoryAddResponse", false);
        checkResponse(transport.executeRequest(request, payload));
        // Reached only after checkResponse passes, so a failed write leaves the caches as they
        // were.
        invalidateCaches();
    }

    /**
     * Field 1 is always written as 0, then the video id as field 2. parseVideoId throws before any
     * request for an invalid id.
     */
    public final void addFavorite(String vodId) {
        ensureLoggedIn();
        final int videoId = parseVideoId(vodId);
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        writer.writeUInt32Field(1, 0);
        if (videoId > 0) {
            writer.writeInt32Field(2, videoId);
        }
        final byte[] payloadBytes = ((ByteArrayOutputStream) writer.target).toByteArray();
        Request request = TextFactory.newRequestNoAuth(301, "FavoriteAddRequest", "FavoriteAddResponse");
        checkResponse(transport.executeRequest(request, payloadBytes));
        invalidateCaches();
    }

    /**
     * The status reads as waiting for a device code only when TV auth is both enabled and
     * available; otherwise the configured unavailable text or a default is used. Each blank result
     * message is replaced with a default.
     */
    public final AuthInfo tvLoginConfig() {
        AppSettings settings = loadAppConfig().authInfo;
        boolean enabled = settings.enabled;
        boolean available = settings.available;
        String status;
        if (enabled && available) {
            status = "等待生成设备码";
        } else {
            status = settings.unavailableMessage;
            if (status.isEmpty()) {
                status = "TV 授权登录暂不可用";
            }
        }
        String successMessage = settings.successMessage;
        String expiredMessage = settings.expiredMessage;
        String cancelledMessage = settings.cancelledMessage;
        return new AuthInfo("示例视频", status, settings.enabled && available, settings.showCode, settings.showQr, settings.autoPoll, settings.allowCancel,
                successMessage.isEmpty() ? "授权确认成功" : successMessage,
                expiredMessage.isEmpty() ? "登录码已过期" : expiredMessage,
                cancelledMessage.isEmpty() ? "授权登录已取消" : cancelledMessage);
    }

    /**
     * A blank query asks for the hot list with no page settings. Suggest mode with a query uses
     * pages of 12, and every other search uses 30. Page numbers below 1 become 1.
     */
    public final SearchResult search(int page, String query, boolean suggest) {
        final String source = query == null ? "" : query;
        final boolean empty = source.trim().isEmpty();
        int fallbackSecond = 1;
        final int maxPage = Math.max(1, page);
        final int pageSize;
        if (suggest && !empty) {
            pageSize = 12;
        } else {
            pageSize = 30;
        }
        FocusRequest req;
        if (empty) {
            req = null;
        } else {
            SiteConfig siteConfig = loadAppConfig();
            int first = siteConfig.pageSize;
            int second = siteConfig.startPage;
            int defaultFirst = 11;
            if (first < 0) {
                first = 11;
            }
            int resolvedFirst = first > 0 ? first : defaultFirst;
            // Example: config page size -1 with start page 3 gives (11, 3); page size 0 with start
            // page 3 gives (11, 1); page size 20 with start page -2 gives (20, 1).
            int resolvedSecond = first > 0 ? second < 0 ? 1 : second : fallbackSecond;
            req = new FocusRequest(resolvedFirst, resolvedSecond);
        }
        // The cache key combines mode, trimmed query, page and page settings. Example: suggest
        // "cat" on page 1 with settings (11, 1) gives "search:suggest:cat:1:11:1:12", and a blank
        // query gives "search:full::1:hot".
        final String pageStateMarker = empty ? "hot" : req.first + ":" + req.second + ":" + pageSize;
        return (SearchResult) fetchCached("search:" + (suggest && !empty ? "suggest" : "full") + ":" + source.trim() + ":" + maxPage + ":" + pageStateMarker,
                new VodSearchTask(this, empty, maxPage, pageSize, source, req));
    }

    /**
     * A numeric vodId is used directly. Anything else is searched, and the first hit's id is used,
     * which stays 0 if that id does not parse.
     */
    public final PlaylistData fetchVideoDetail(String vodId, boolean dir, boolean refresh) {
        ensureLoggedIn();
        final String str8;
        int intValid;
        SiteConfig appConfig = loadAppConfig();
        int resolved = 0;
        if (vodId != null) {
            try {
                intValid = Integer.parseInt(vodId.trim());
            } catch (NumberFormatException e) {
                intValid = 0;
            }
        } else {
            intValid = 0;
        }
        if (intValid <= 0) {
            // Throws when the search returns no items at all.
            final List newRemovedList = search(1, vodId, false).items;
            if (newRemovedList.isEmpty()) {
                throw new IllegalStateException("未找到视频: " + vodId);
            }
            String firstId = ((SearchItem) newRemovedList.get(0)).id;
            if (firstId != null) {
                try {
                    resolved = Integer.parseInt(firstId.trim());
                } catch (NumberFormatException e) {
                }
            }
            intValid = resolved;
        }
        str8 = "detail:" + intValid + ":" + dir;
        // With refresh set, the key is dropped and its version bumped, so any load already running
        // for it will not store stale data.
        if (refresh) invalidateKey(str8);
        return (PlaylistData) fetchCached(str8, new VodDetailLoader(this, intValid, dir, appConfig));
    }

    /**
     * Logs in at most once at a time, and only when both credentials are non-empty. The first
     * caller creates the lock and performs the login; concurrent callers wait on that lock.
     */
    public final void ensureLoggedIn() {
        if (!account.isEmpty() && !password.isEmpty()) {
            LoadLock loadingLock;
            boolean shouldLoad;
            synchronized (this) {
                if (loggedIn || signedOut) {
                    return;
                }
                loadingLock = this.inFlightLoad;
                shouldLoad = loadingLock == null;
                if (shouldLoad) {
                    loadingLock = new LoadLock(0);
                    this.inFlightLoad = loadingLock;
                }
            }
            // Waiters block on the running login and return when it completes.
            if (!shouldLoad) {
                loadingLock.await();
                return;
            }
            try {
                login(account, password);
                loadingLock.release();
            } catch (RuntimeException e) {
                synchronized (this) {
                }
                // The failure reaches waiters through the lock and is rethrown to this caller.
                loadingLock.fail(e);
                throw e;
            } finally {
                // The slot is cleared only if it still holds this lock, so a later call can try
                // again after a failure.
                synchronized (this) {
                    if (this.inFlightLoad == loadingLock) {
                        this.inFlightLoad = null;
                    }
                }
            }
        }
    }

    /**
     * Limits below 1 become 1. The reply is decoded by SampleTimeline into the returned list, and
     * this call does not use the cache.
     */
    public final ArrayList fetchHistory(int limit) {
        ensureLoggedIn();
        int s = Math.max(1, limit);
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (s > 0) {
            writer.writeInt32Field(1, s);
        }
        writer.writeInt32Field(2, 28);
        writer.writeStringField("0.1.0-native", 3);
        writer.writeUInt32Field(4, 3);
        byte[] result = ((ByteArrayOutputStream) writer.target).toByteArray();
        ApiResponse response = transport.executeRequest(new Request(7, 400, "HistoryListRequest", "HistoryListResponse", false), result);
        checkResponse(response);
        byte[] bytes = response.body();
        ArrayList list = new ArrayList();
        new ProtoBuffer(bytes).parseFields(new SampleTimeline(0x1, list));
        return list;
    }

    /**
     * Besides dropping the cached value and the in-flight loader, this bumps the key's version so
     * an unfinished load for the key will not store its result.
     */
    public final synchronized void invalidateKey(String cacheKey) {
        responseCache.remove(cacheKey);
        loaders.remove(cacheKey);
        versions.put(cacheKey, (Long) CacheUtils.getCount(versions, cacheKey) + 1L);
    }

    /**
     * Clearing versions is harmless because the revision bump alone stops every running load from
     * storing its result.
     */
    public final synchronized void invalidateCaches() {
        responseCache.clear();
        loaders.clear();
        versions.clear();
        revision++;
    }

    /**
     * Uses the default cache policy, so whether a value is kept depends only on that policy's
     * isSupported check.
     */
    public final Object fetchCached(String key, DataTask task) {
        return getOrLoad(key, task, new MediaHelper(10));
    }

    /**
     * Single-flight cache read. Concurrent callers for one key share a CacheRequestFuture, so only
     * the first runs the task and the rest wait for its value or its exception. A result is stored
     * only if neither revision nor the key's version moved during the load. Otherwise it is
     * returned to this caller and its waiters but not cached, so an invalidation during the load
     * is not undone by a stale write.
     */
    public final Object getOrLoad(String key, DataTask task, MediaHelper policy) {
        CacheRequestFuture loadedFuture;
        boolean shouldLoad;
        Object cachedEntry;
        int snapshot;
        long currentVersion;
        // A cached value the policy rejects is evicted here and reloaded. Revision and key version
        // are captured under the same lock that registers the loader.
        synchronized (this) {
            cachedEntry = responseCache.get(key);
            if (cachedEntry != null) {
                if (policy.isSupported(cachedEntry)) return cachedEntry;
                responseCache.remove(key);
            }
            snapshot = this.revision;
            currentVersion = (Long) CacheUtils.getCount(versions, key);
            loadedFuture = (CacheRequestFuture) loaders.get(key);
            shouldLoad = loadedFuture == null;

            if (shouldLoad) {
                loadedFuture = new CacheRequestFuture();
                loaders.put(key, loadedFuture);
            }
        }
        // Callers that found a loader already running wait for its outcome instead of running the
        // task again.
        if (!shouldLoad) return loadedFuture.await();
        try {
            Object loadedValue = task.load();
            synchronized (this) {
                if (snapshot == this.revision && currentVersion == ((Long) CacheUtils.getCount(versions, key)).longValue()) {
                    // A supported value cached by another path during the load wins over this
                    // result and is handed to the waiters.
                    cachedEntry = responseCache.get(key);
                    if (cachedEntry != null) {
                        if (policy.isSupported(cachedEntry)) {
                            loadedFuture.complete(cachedEntry);
                            return cachedEntry;
                        }
                        responseCache.remove(key);
                    }
                    // Values the policy rejects are returned to callers but never stored.
                    if (policy.isSupported(loadedValue)) {
                        responseCache.put(key, loadedValue);
                    }
                }
            }
            loadedFuture.complete(loadedValue);
            return loadedValue;
        } catch (RuntimeException exception) {
            loadedFuture.completeExceptionally(exception);
            throw exception;
        } finally {
            // Removes the loader only if it is still this one, so a newer loader registered after
            // an invalidateKey stays in place.
            synchronized (this) {
                CacheUtils.removeIfSame(loaders, key, loadedFuture);
            }
        }
    }

    /**
     * A null key falls back to the defaults, and limits below 1 become 1. The cache key joins
     * every filter field with "|", then appends the limit.
     */
    public final CategoryResult fetchCategory(CategoryKey key, int limit0) {
        CategoryKey actualKey = key == null ? CategoryKey.defaults() : key;
        int limit = Math.max(1, limit0);
        final String str2 = actualKey.typeId + "|" + actualKey.subTypeId + "|" + actualKey.area + "|" + actualKey.year + "|" + actualKey.language + "|" + actualKey.genre + "|" + actualKey.sort;
        return (CategoryResult) fetchCached("category:" + str2 + ":" + limit, new VodRequestTask(this, actualKey, limit));
    }

    /**
     * The request body is empty. The reply is decoded into a mutable TvSessionInfo whose strings
     * start empty, then copied into an immutable session.
     */
    public final PlaybackEvent createTvLogin() {
        byte[] bytes = new byte[0];
        final ApiResponse request = this.transport.executeRequest(TextFactory.newRequest(43, "UserTvLoginSessionCreateRequest", "UserTvLoginSessionCreateResponse"), bytes);
        checkResponse(request);
        final byte[] payload = request.body();
        TvSessionInfo tv = new TvSessionInfo();
        tv.sessionId = "";
        tv.userCode = "";
        tv.verificationUrl = "";
        new ProtoBuffer(payload).parseFields(new ProtoFieldHandler(7, tv));
        PlaybackEvent session = new PlaybackEvent(tv.sessionId, tv.userCode, tv.verificationUrl, tv.expiresIn, tv.pollInterval);
        // Fails when the session id is empty, or when both the user code and the verification URL
        // are empty. A session with only a URL is accepted.
        if (session.sessionId.isEmpty() || session.userCode.isEmpty() && session.verificationUrl.isEmpty()) {
            throw new IllegalStateException("后端未返回 TV 登录会话");
        }
        return session;
    }

    /**
     * The field order is the reverse of addFavorite's: the video id as field 1, then 0 as field 2.
     */
    public final void removeFavorite(String vodId) {
        ensureLoggedIn();
        final int videoId = parseVideoId(vodId);
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (videoId > 0) {
            writer.writeInt32Field(1, videoId);
        }
        writer.writeUInt32Field(2, 0);
        final byte[] payloadBytes = ((ByteArrayOutputStream) writer.target).toByteArray();
        Request request = TextFactory.newRequestNoAuth(302, "FavoriteDeleteRequest", "FavoriteDeleteResponse");
        checkResponse(transport.executeRequest(request, payloadBytes));
        invalidateCaches();
    }

    /**
     * A null or empty session id is simply left out of the payload. The reply fields start as
     * empty strings before decoding, so unset ones read as "".
     */
    public final PlaySnapshot checkTvLoginStatus(String sessionId) {
        final PlaySnapshot pending;
        final byte[] data;
        final ApiResponse request;
        final byte[] payload;
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (sessionId != null && !sessionId.isEmpty()) {
            writer.writeStringField(sessionId, 1);
        }
        data = ((ByteArrayOutputStream) writer.target).toByteArray();
        DataHolder transport = this.transport;
        request = transport.executeRequest(TextFactory.newRequest(44, "UserTvLoginSessionStatusRequest", "UserTvLoginSessionStatusResponse"), data);
        checkResponse(request);
        payload = request.body();
        pending = new PlaySnapshot();
        pending.uid = "";
        pending.token = "";
        pending.message = "";
        new ProtoBuffer(payload).parseFields(new ProtoFieldHandler(8, pending));
        final PlaySnapshot status = new PlaySnapshot(pending.status, pending.uid, pending.token, pending.message);
        final String token = status.token;
        // Status 2 with a non-empty token counts as approved: the token becomes the transport
        // label, the login flags are reset, and all cached data is dropped.
        if (status.status == 2 && !token.isEmpty()) {
            transport.setLabel(token);
            this.loggedIn = true;
            this.signedOut = false;
            this.accountInvalid = false;
            invalidateCaches();
        }
        return status;
    }

    /**
     * A blank session id returns without sending anything.
     */
    public final void cancelTvLogin(String sessionId) {
        final String s;
        final byte[] data;
        final ApiResponse request;
        s = sessionId == null ? "" : sessionId.trim();
        if (s.isEmpty()) return;
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (!s.isEmpty()) {
            writer.writeStringField(s, 1);
        }
        data = ((ByteArrayOutputStream) writer.target).toByteArray();
        request = this.transport.executeRequest(TextFactory.newRequest(47, "UserTvLoginSessionCancelRequest", "UserTvLoginSessionCancelResponse"), data);
        checkResponse(request);
    }

    /**
     * A successful reply for a valid account may carry a fresh token, which replaces the label.
     * History is then fetched as the account's last item, with any failure treated as an empty
     * list.
     */
    public final AccountInfo fetchUserInfo() {
        ensureLoggedIn();
        DataHolder transport = this.transport;
        final ApiResponse request = transport.executeRequest(TextFactory.newRequest(32, "UserInfoRequest", "UserInfoResponse"), new byte[0]);
        final int code = request.code;
        if (!this.accountInvalid && code == 0) {
            final byte[] payload = request.body();
            UserInfo[] userInfoRef = new UserInfo[]{null};
            new ProtoBuffer(payload).parseFields(new ProtoFieldHandler(9, userInfoRef));
            UserInfo userInfo = userInfoRef[0];
            final String trim = (userInfo == null ? new UserInfo() : userInfo).token.trim();
            if (!trim.isEmpty()) {
                transport.setLabel(trim);
                invalidateCaches();
            }
        }
        List newList;
        try {
            newList = fetchHistory(1);
        } catch (RuntimeException ignored) {
            newList = Collections.EMPTY_LIST;
        }
        if (this.accountInvalid) {
            return AccountInfo.fromList(newList);
        }
        // A login-required failure returns an account built from empty user data instead of
        // throwing.
        if (code != 0 && isLoginRequired(request.message, code)) {
            return MessageParser.parseUser(new byte[0], newList, this.appConfig);
        }

        checkResponse(request);
        // Loads the boot config only when it is missing and a boot payload exists; otherwise the
        // current config, possibly null, is passed on.
        SiteConfig siteConfig = this.appConfig == null && this.bootPayload.length > 0 ? loadAppConfig() : this.appConfig;
        return MessageParser.parseUser(request.body(), newList, siteConfig);
    }

    /**
     * Direct media URLs skip parsing and are returned as a record. Otherwise every candidate's
     * cached parse is invalidated first, so this call always asks the parsers again.
     */
    public final Record parseSource(String type, EpisodeInfo episodeInfo) {
        List list;
        ensureLoggedIn();
        if (isDirectMediaUrl(episodeInfo.url)) return buildResult(type, episodeInfo, loadAppConfig());
        SiteConfig config = loadAppConfig();
        list = buildParserList(type, config);
        if (list.isEmpty()) {
            throw new IllegalStateException("播放源未匹配到后端解析器: " + type);
        }
        for (ParserCandidate parser1 : (List<ParserCandidate>) list) {
            invalidateKey(parseCacheKey(parser1, type, episodeInfo));
        }
        return parseWithParsers(list, type, episodeInfo, config);
    }

    /**
     * Returns the fingerprints stored under the normalized type key, turned into parser
     * candidates. Enabled ones keep their id; disabled ones get id 0 and are flagged by whether
     * their group is "json", ignoring case and spaces.
     */
    public final List buildParserList(String type, SiteConfig config) {
        if (config == null || type.trim().isEmpty()) return Collections.EMPTY_LIST;
        List list2 = (List) config.filterGroups.get(SiteConfig.normalizeKey(type));
        if (list2 == null) list2 = Collections.EMPTY_LIST;
        if (list2.isEmpty()) return Collections.EMPTY_LIST;

        ArrayList result = new ArrayList();
        Iterator iterator1 = list2.iterator();
        while (iterator1.hasNext()) {
            Fingerprint item = (Fingerprint) iterator1.next();
            if (item == null) continue;
            if (item.enabled) {
                result.add(new ParserCandidate(item, item.id, false, false, item.digest));
                continue;
            }

            if ("json".equalsIgnoreCase(item.group.trim())) {
                result.add(new ParserCandidate(item, 0, true, false, item.digest));
            } else {
                result.add(new ParserCandidate(item, 0, false, true, item.digest));
            }
        }
        return result;
    }

    /**
     * Tries the candidates in order and returns the first success. If all fail, the last exception
     * is rethrown.
     */
    public final Record parseWithParsers(List candidates, String s2, EpisodeInfo episodeInfo, SiteConfig config) {
        if (candidates == null || candidates.isEmpty()) {
            throw new IllegalStateException("播放源未匹配到后端解析器: " + s2);
        }
        RuntimeException a = null;
        for (ParserCandidate parser1 : (List<ParserCandidate>) candidates) {
            try {
                return parseWith(parser1, s2, episodeInfo, config);
            } catch (RuntimeException runtimeException) {
                a = runtimeException;
            }
        }
        throw a == null ? new IllegalStateException("播放源未匹配到后端解析器: " + s2) : a;
    }

    /**
     * Same path as parseSource, but cached parse results are reused instead of being invalidated.
     */
    public final Record parseSourceJson(String s, EpisodeInfo episodeInfo) {
        ensureLoggedIn();
        if (isDirectMediaUrl(episodeInfo.url)) return buildResult(s, episodeInfo, loadAppConfig());
        SiteConfig siteConfig = loadAppConfig();
        return parseWithParsers(buildParserList(s, siteConfig), s, episodeInfo, siteConfig);
    }

    /**
     * Asks for the same data key that uploadClientData writes and decodes the reply body as UTF-8.
     */
    public final String fetchClientData() {
        ensureLoggedIn();
        String query = "{\"data_key\":\"" + escapeJson("custom_screen_adjust_archives") + "\"}";
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = query.getBytes(charset);
        final ApiResponse request = transport.executeRequest(TextFactory.newRequest(48, "UserClientDataPayload", "Bytes"), bytes);
        checkResponse(request);
        return new String(request.body(), charset);
    }

    /**
     * The reply is scanned by FavoriteCheckHandler, which sets the flag; a reply without the flag
     * means false.
     */
    public final boolean isFavorite(String vodId) {
        ensureLoggedIn();
        final int videoId = parseVideoId(vodId);
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        writer.writeUInt32Field(1, 0);
        if (videoId > 0) {
            writer.writeUInt32Field(2, videoId);
        }
        final byte[] payload = ((ByteArrayOutputStream) writer.target).toByteArray();
        final Request request = TextFactory.newRequestNoAuth(308, "FavoriteCheckRequest", "FavoriteCheckResponse");
        final ApiResponse sendRequest = this.transport.executeRequest(request, payload);
        checkResponse(sendRequest);
        final byte[] body = sendRequest.body();
        final boolean[] found = new boolean[]{false};
        new ProtoBuffer(body).parseFields(new FavoriteCheckHandler(found, 1));
        return found[0];
    }

    /**
     * The user name is trimmed but the password is not, and both must be non-empty. Success
     * requires a non-empty token in reply field 5, even when the response code is 0.
     */
    public final void login(String user, String pass) {
        String trimmedUser = user == null ? "" : user.trim();
        if (pass == null) {
            pass = "";
        }
        if (trimmedUser.isEmpty() || pass.isEmpty()) {
            throw new IllegalStateException("账号或密码为空");
        }
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (!trimmedUser.isEmpty()) {
            writer.writeStringField(trimmedUser, 1);
        }
        if (!pass.isEmpty()) {
            writer.writeStringField(pass, 2);
        }
        byte[] payload = ((ByteArrayOutputStream) writer.target).toByteArray();
        Request request = TextFactory.newRequest(30, "UserLoginRequest", "UserLoginResponse");
        DataHolder transport = this.transport;
        ApiResponse response = transport.executeRequest(request, payload);
        checkResponse(response);
        byte[] body = response.body();
        String[] tokenRef = new String[]{""};
        new ProtoBuffer(body).parseFields(new StringFieldHandler(tokenRef, 5));
        String token = tokenRef[0];
        if (token.isEmpty()) {
            throw new IllegalStateException("登录成功但后端未返回 token");
        }
        transport.setLabel(token);
        this.loggedIn = true;
        this.signedOut = false;
        this.accountInvalid = false;
        // Drops every cached value, since data loaded before the login may belong to another
        // session.
        invalidateCaches();
    }

    /**
     * Example: parser "p1", type " HLS ", index 3 and url "u" give "parse:p1:hls:3:u".
     */
    public static String parseCacheKey(ParserCandidate parser, String s2, EpisodeInfo episodeInfo) {
        return "parse:" + parser.name + ':' + s2.trim().toLowerCase(Locale.ROOT) + ':' + episodeInfo.index + ':' + episodeInfo.url;
    }

    /**
     * Builds a playable record straight from the episode URL, adding any filters the config
     * matches for that URL and id. A null episode gives an empty URL with index and count 0.
     */
    public static Record buildResult(String videoId, EpisodeInfo episodeInfo, SiteConfig siteConfig) {
        String trimmed = episodeInfo != null ? episodeInfo.url.trim() : "";
        Map extra = siteConfig == null ? Collections.EMPTY_MAP : siteConfig.findFilters(trimmed, videoId);
        return new Record(0L, trimmed, extra, 0, episodeInfo == null ? 0 : episodeInfo.index, episodeInfo == null ? 0 : episodeInfo.count, false, 0L);
    }

}
