// Stands in for the backend server: computes the answer to each call the TV client makes from the
// one data file (backend-data.json) and the state it keeps while running.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Services: 1 boot, 2 user, 3 VOD, 4 favorites, 5 danmaku, 7 history; method numbers as in
 * app.text.TextFactory and the client's Request calls. Calls bound to a user need the token that a
 * login or a confirmed TV login gave (envelope field 5); without it they answer code 1 "请先登录".
 */
public final class Backend {
    // Code 1 with this message is what the client takes for "login required".
    static final Reply LOGIN_REQUIRED = new Reply(1, "请先登录", new byte[0]);

    /** One answer: code 0 is success. */
    public static final class Reply {
        public final int code;
        public final String message;
        public final byte[] body;

        public Reply(int code, String message, byte[] body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }

        static Reply ok(Proto message) {
            return new Reply(0, "", message.toBytes());
        }
    }

    /** A TV login session: confirmed once it was polled confirmAfter times. */
    static final class TvSession {
        String userCode;
        long expiresAt;
        int polls;
        int status = 1;
        String token = "";
    }

    /** One history row of a user, keyed by video id. */
    static final class Watch {
        int episode;
        double position;
        long duration;
        String episodeName = "";
        String sourceName = "";
    }

    public final JSONObject data;
    public final String base;
    public final Map<Integer, JSONObject> videos = new LinkedHashMap<>();
    public final SecureRandom random = new SecureRandom();
    // Running state, all guarded by this object's lock.
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, TvSession> tvSessions = new HashMap<>();
    public final Map<String, LinkedHashMap<Integer, Watch>> history = new HashMap<>();
    public final Map<String, LinkedHashSet<Integer>> favorites = new HashMap<>();
    public final Map<String, Map<String, String>> clientData = new HashMap<>();

    public Backend(Path dataFile, String base) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.base = base;
        JSONArray list = data.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            videos.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
    }

    public synchronized Reply handle(int service, int method, String token, byte[] body) {
        // UserClientData bodies are JSON text, every other body a protobuf message.
        Proto request = new Proto(service == 2 && (method == 48 || method == 49) ? new byte[0] : body);
        String user = tokens.get(token);
        try {
            switch (service * 1000 + method) {
                case 1000: return Reply.ok(boot());
                case 2030: return login(request);
                case 2032: return user == null ? LOGIN_REQUIRED : Reply.ok(new Proto().msg(1, userInfo(user)));
                case 2043: return tvCreate();
                case 2044: return tvStatus(request.str(1));
                case 2047: return tvCancel(request.str(1));
                case 2048: return user == null ? LOGIN_REQUIRED : clientDataGet(user, body);
                case 2049: return user == null ? LOGIN_REQUIRED : clientDataSet(user, body);
                case 3060: return Reply.ok(channel((int) request.num(1, 0)));
                case 3061: return Reply.ok(search(request));
                case 3062: return detail((int) request.num(1, 0));
                // VodRankPageRequest {1 period: 9 day, 10 week, 11 month, 8 all}.
                case 3065: return Reply.ok(ranks((int) request.num(1, 8)));
                case 3069: return parse(request.str(2));
                case 3074: return Reply.ok(find());
                case 3075: return Reply.ok(module((int) request.num(3, 0), (int) request.num(2, 1), (int) request.num(1, 20)));
                case 3076: return Reply.ok(live());
                // DanmuListRequest {1 video id, 4 episode id, 5 episode index}: the player sends no
                // video id when its title is not a number, so the episode id (see source) names it.
                case 5800: return Reply.ok(danmaku((int) request.num(1, request.num(4, 0) / 1000), (int) request.num(5, 0)));
                default: break;
            }
            if (service == 4 || service == 7) {
                return user == null ? LOGIN_REQUIRED : userCall(service * 1000 + method, user, request);
            }
            return new Reply(404, "unknown method " + service + "/" + method, new byte[0]);
        } catch (JSONException e) {
            return new Reply(500, "bad data file: " + e.getMessage(), new byte[0]);
        }
    }

    private Reply userCall(int call, String user, Proto request) throws JSONException {
        LinkedHashSet<Integer> favs = favorites.computeIfAbsent(user, k -> new LinkedHashSet<>());
        LinkedHashMap<Integer, Watch> watched = history.computeIfAbsent(user, k -> new LinkedHashMap<>());
        switch (call) {
            case 4300: {
                // {1 page, 2 page size, 3 folder}; each favorite is {6: video}.
                Proto out = new Proto();
                for (Integer id : page(new ArrayList<>(favs), (int) request.num(1, 1), (int) request.num(2, 28))) {
                    if (videos.containsKey(id)) {
                        out.msg(1, new Proto().msg(6, item(videos.get(id), false)));
                    }
                }
                return Reply.ok(out);
            }
            case 4301:
                if (!videos.containsKey((int) request.num(2, 0))) {
                    return new Reply(404, "未找到视频: " + request.num(2, 0), new byte[0]);
                }
                favs.add((int) request.num(2, 0));
                return Reply.ok(new Proto());
            case 4302:
                favs.remove((int) request.num(1, 0));
                return Reply.ok(new Proto());
            case 4303:
                favs.clear();
                return Reply.ok(new Proto());
            case 4304:
                // One folder holds every favorite: {1: {2 name, 5 count}}.
                return Reply.ok(new Proto().msg(1, new Proto().str(2, data.getJSONObject("settings").getString("favorite_folder")).varint(5, favs.size())));
            case 4308:
                return Reply.ok(new Proto().varint(1, favs.contains((int) request.num(2, 0)) ? 1 : 0));
            case 7400: {
                // HistoryListRequest {1 page, 2 page size}; newest first: {1: {1 video, 2 episode,
                // 3 position (double), 4 episode name, 5 duration, 8 source}}.
                List<Integer> ids = new ArrayList<>(watched.keySet());
                java.util.Collections.reverse(ids);
                Proto out = new Proto();
                for (Integer id : page(ids, (int) request.num(1, 1), (int) request.num(2, 28))) {
                    Watch w = watched.get(id);
                    out.msg(1, new Proto().msg(1, item(videos.get(id), false)).varint(2, w.episode).double64(3, w.position)
                            .str(4, w.episodeName).varint(5, w.duration).str(8, w.sourceName));
                }
                return Reply.ok(out);
            }
            case 7401: {
                Proto record = request.msg(1);
                int id = (int) record.num(9, record.msg(1).num(1, 0));
                if (!videos.containsKey(id)) {
                    return new Reply(404, "未找到视频: " + id, new byte[0]);
                }
                Watch w = new Watch();
                w.episode = (int) record.num(2, 0);
                w.position = Double.longBitsToDouble(record.num(3, 0));
                w.duration = record.num(5, 0);
                w.episodeName = record.str(8);
                w.sourceName = record.str(4);
                // Re-inserted so the latest watch comes first in the list.
                watched.remove(id);
                watched.put(id, w);
                return Reply.ok(new Proto());
            }
            case 7402:
                for (String id : request.strs(1)) {
                    watched.remove(parseInt(id));
                }
                return Reply.ok(new Proto());
            case 7403:
                watched.clear();
                return Reply.ok(new Proto());
            default:
                return new Reply(404, "unknown method " + call / 1000 + "/" + call % 1000, new byte[0]);
        }
    }

    // ---- boot ----

    /**
     * AppBootResponse: 1 search settings {22: {1 sort type, 2 order}}, 4 boot entries
     * {2 source name, 8 parser ids}, 7 parsers {1 id, 3 name, 20 enabled}, 10 notices {1 count,
     * 2 text}, 11 home channels {1 id, 3 type, 4 name}, 12 catalog {1 section {1 id, 2 parent id,
     * 3 name, 4 genre, 5 area, 6 year, 7 language (each repeated)}, 2 sort entry {1 name,
     * 2 field}}, 19 notice {1 text}, 32 home feed (see channel), 37 TV login settings {1 enabled,
     * 2 available, 3 show code, 4 show QR, 5 auto poll, 6 login required (read as allowCancel and
     * passed on as loginRequired: the app opens on the TV login), 7 success, 8 expired,
     * 9 cancelled, 10 unavailable message}, 8 danmaku pages {2 URL prefix, to which the client
     * adds a playlist line's episode URL}.
     */
    private Proto boot() throws JSONException {
        JSONObject settings = data.getJSONObject("settings");
        Proto out = new Proto();
        JSONArray searchPage = settings.getJSONArray("search_page");
        out.msg(1, new Proto().msg(22, new Proto().varint(1, searchPage.getInt(0)).varint(2, searchPage.getInt(1))));
        JSONArray parsers = data.getJSONArray("parsers");
        for (int i = 0; i < parsers.length(); i++) {
            JSONObject parser = parsers.getJSONObject(i);
            out.msg(7, new Proto().varint(1, parser.getInt("id")).str(3, parser.getString("name")).varint(20, 1));
            JSONArray sources = parser.getJSONArray("sources");
            for (int j = 0; j < sources.length(); j++) {
                out.msg(4, new Proto().str(2, sources.getString(j)).varint(8, parser.getInt("id")));
            }
        }
        JSONArray notices = settings.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            out.msg(10, new Proto().varint(1, i + 1).str(2, notices.getString(i)));
        }
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            out.msg(11, new Proto().varint(1, channel.getInt("id")).str(3, channel.optString("type", "vod")).str(4, channel.getString("name")));
        }
        Proto catalog = new Proto();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            Proto section = new Proto().varint(1, category.getInt("id")).varint(2, category.optInt("parent", 0)).str(3, category.getString("name"));
            String[] lists = {"genres", "areas", "years", "languages"};
            for (int j = 0; j < lists.length; j++) {
                JSONArray values = category.optJSONArray(lists[j]);
                for (int k = 0; values != null && k < values.length(); k++) {
                    section.str(4 + j, values.getString(k));
                }
            }
            catalog.msg(1, section);
        }
        JSONArray sorts = data.getJSONArray("sorts");
        for (int i = 0; i < sorts.length(); i++) {
            catalog.msg(2, new Proto().str(1, sorts.getJSONArray(i).getString(0)).str(2, sorts.getJSONArray(i).getString(1)));
        }
        out.msg(12, catalog);
        for (String prefix : strings(settings.optJSONArray("danmaku_pages"))) {
            out.msg(8, new Proto().str(2, url(prefix)));
        }
        out.msg(19, new Proto().str(1, settings.getString("notice")));
        // The home page shows the boot's feed (CatalogFieldReader field 32, read as a channel
        // page): the first channel's.
        out.msg(32, channel(channels.getJSONObject(0).getInt("id")));
        JSONObject tv = settings.getJSONObject("tv_login");
        Proto login = new Proto();
        String[] flags = {"enabled", "available", "show_code", "show_qr", "auto_poll", "login_required"};
        for (int i = 0; i < flags.length; i++) {
            login.varint(i + 1, tv.getBoolean(flags[i]) ? 1 : 0);
        }
        String[] texts = {"success", "expired", "cancelled", "unavailable"};
        for (int i = 0; i < texts.length; i++) {
            login.str(i + 7, tv.getString(texts[i]));
        }
        return out.msg(37, login);
    }

    // ---- users ----

    private Reply login(Proto request) throws JSONException {
        JSONObject user = findUser(request.str(1));
        if (user == null || !user.getString("password").equals(request.str(2))) {
            return new Reply(2, "账号或密码错误", new byte[0]);
        }
        return Reply.ok(new Proto().str(1, newToken(user.getString("account"))));
    }

    /** UserInfo: 1 level, 3 account, 5 nickname, 10 avatar, 16 points, 27 VIP expiry (s), 32 balance, 34 token. */
    private Proto userInfo(String account) throws JSONException {
        JSONObject user = findUser(account);
        long vipUntil = System.currentTimeMillis() / 1000L + user.getLong("vip_days") * 86400L;
        return new Proto().varint(1, user.getInt("level")).str(3, account).str(5, user.getString("nickname"))
                .str(10, url(user.getString("avatar"))).varint(16, user.getInt("points")).varint(27, vipUntil)
                .double64(32, user.getDouble("balance"));
    }

    /** {1 session id, 2 user code, 3 verification URL, 5 expires in (s), 6 poll interval (s)}. */
    private Reply tvCreate() throws JSONException {
        JSONObject settings = data.getJSONObject("settings");
        TvSession session = new TvSession();
        session.userCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        int expiresIn = settings.getInt("tv_login_expires_s");
        session.expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        String id = hexId();
        tvSessions.put(id, session);
        return Reply.ok(new Proto().str(1, id).str(2, session.userCode).str(3, verificationUrl(session))
                .varint(5, expiresIn).varint(6, settings.getInt("tv_login_poll_s")));
    }

    /**
     * {1 status: 1 waiting, 2 confirmed, 3 expired, 4 cancelled; 2 verification URL; 3 user code
     * (the login panel shows field 3 as the device code); 5 token; 7 message}. No one scans the code here, so the data file's TV login user confirms it
     * on the poll that tv_login_confirm_polls names.
     */
    private Reply tvStatus(String id) throws JSONException {
        TvSession session = tvSessions.get(id);
        if (session == null) {
            return new Reply(404, "登录会话不存在", new byte[0]);
        }
        JSONObject settings = data.getJSONObject("settings");
        String account = settings.getString("tv_login_user");
        if (session.status == 1) {
            if (System.currentTimeMillis() > session.expiresAt) {
                session.status = 3;
            } else if (++session.polls >= settings.getInt("tv_login_confirm_polls")) {
                session.status = 2;
                session.token = newToken(account);
            }
        }
        Proto out = new Proto().varint(1, session.status).str(2, verificationUrl(session)).str(3, session.userCode);
        if (session.status == 2) {
            out.str(5, session.token);
        }
        return Reply.ok(out);
    }

    private Reply tvCancel(String id) {
        TvSession session = tvSessions.get(id);
        if (session != null && session.status == 1) {
            session.status = 4;
        }
        return Reply.ok(new Proto());
    }

    /** The request is JSON {"data_key": ...}; the answer is the stored JSON text itself. */
    private Reply clientDataGet(String user, byte[] body) throws JSONException {
        String key = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("data_key");
        String stored = clientData.computeIfAbsent(user, k -> new HashMap<>()).getOrDefault(key, "{}");
        return new Reply(0, "", stored.getBytes(StandardCharsets.UTF_8));
    }

    private Reply clientDataSet(String user, byte[] body) throws JSONException {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject value = request.optJSONObject("data_json");
        clientData.computeIfAbsent(user, k -> new HashMap<>()).put(request.getString("data_key"), value == null ? "{}" : value.toString());
        return Reply.ok(new Proto());
    }

    // ---- catalog ----

    /**
     * A title as the client's detail reader takes it: 1 id, 5 title, 12 actor, 13 area, 15 year,
     * 17 director, 22 summary, 30 poster, 34 language, 52 score (float), 71 note, and with its
     * sources 75 {1 name, 2 episode {1 number, 2 name, 3 url, 5 id, 6 episode count}}.
     */
    private Proto item(JSONObject video, boolean withSources) throws JSONException {
        Proto out = new Proto().varint(1, video.getInt("id")).str(5, video.getString("title")).str(13, video.optString("area"))
                .str(15, video.optString("year")).str(22, video.optString("summary")).str(30, url(video.optString("poster")))
                .str(34, video.optString("language")).float32(52, (float) video.optDouble("score", 0)).str(71, video.optString("note"));
        for (String name : strings(video.optJSONArray("cast"))) {
            out.str(12, name);
        }
        for (String name : strings(video.optJSONArray("director"))) {
            out.str(17, name);
        }
        JSONArray sources = video.optJSONArray("sources");
        for (int i = 0; withSources && sources != null && i < sources.length(); i++) {
            out.msg(75, source(sources.getJSONObject(i), video.getInt("id")));
        }
        return out;
    }

    private Proto source(JSONObject source, int videoId) throws JSONException {
        Proto out = new Proto().str(1, source.getString("name"));
        JSONArray episodes = source.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            out.msg(2, new Proto().varint(1, i + 1).str(2, episode.getString("name")).str(3, url(episode.getString("url")))
                    .varint(5, videoId * 1000L + i + 1).varint(6, episodes.length()));
        }
        return out;
    }

    private Reply detail(int id) throws JSONException {
        JSONObject video = videos.get(id);
        return video == null ? new Reply(404, "未找到视频: " + id, new byte[0]) : Reply.ok(item(video, true));
    }

    /** VodChannelResponse: 3 title, 5 lead titles, 6 modules (see module). */
    private Proto channel(int id) throws JSONException {
        JSONArray channels = data.getJSONArray("channels");
        JSONObject channel = channels.getJSONObject(0);
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("id") == id) {
                channel = channels.getJSONObject(i);
            }
        }
        Proto out = new Proto().str(3, channel.getString("name"));
        for (int videoId : ints(channel.optJSONArray("lead"))) {
            out.msg(5, item(videos.get(videoId), false));
        }
        for (int moduleId : ints(channel.optJSONArray("modules"))) {
            out.msg(6, module(moduleId, 1, 12));
        }
        return out;
    }

    /**
     * A module page: 1 module id, 2 page, 3 title, 7 subtitle, 66 titles. A module the data file
     * does not name lists every title by hits.
     */
    private Proto module(int id, int page, int pageSize) throws JSONException {
        JSONArray modules = data.getJSONArray("modules");
        String title = "热门推荐";
        String subtitle = "";
        List<JSONObject> list = sorted(new ArrayList<>(videos.values()), "vod_hits");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            if (module.getInt("id") == id) {
                title = module.getString("title");
                subtitle = module.optString("subtitle");
                list = new ArrayList<>();
                for (int videoId : ints(module.getJSONArray("videos"))) {
                    list.add(videos.get(videoId));
                }
            }
        }
        Proto out = new Proto().varint(1, id).varint(2, Math.max(1, page)).str(3, title).str(7, subtitle);
        for (JSONObject video : page(list, page, pageSize)) {
            out.msg(66, item(video, false));
        }
        return out;
    }

    /**
     * VodSearchRequest: 1 keyword, 2 page, 5 filter {3 category id, 4 type name, 6 area, 7 year,
     * 8 keyword, 12 language, 17 page size, 18 sort field}, from the category page and the search
     * page alike. The answer is {1 title..., 2 {1 page, 2 page size, 4 total}}.
     */
    private Proto search(Proto request) throws JSONException {
        Proto filter = request.msg(5);
        String keyword = request.str(1).isEmpty() ? filter.str(8) : request.str(1);
        String sort = filter.str(18);
        int category = parseInt(filter.str(3));
        int pageSize = (int) filter.num(17, 30);
        int page = (int) Math.max(1, request.num(2, 1));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            if ((category <= 0 || video.getInt("category") == category || video.optInt("type") == category)
                    && matches(video, keyword)
                    && same(filter.str(4), typeName(video)) && same(filter.str(6), video.optString("area"))
                    && same(filter.str(7), video.optString("year")) && same(filter.str(12), video.optString("language"))) {
                hits.add(video);
            }
        }
        hits = sorted(hits, sort);
        Proto out = new Proto();
        for (JSONObject video : page(hits, page, pageSize)) {
            out.msg(1, item(video, false));
        }
        // The client reads the page size here (PageWindow, PageState): more pages while total > page * size.
        return out.msg(2, new Proto().varint(1, page).varint(2, pageSize).varint(4, hits.size()));
    }

    /** VodRankResponse: one group per rank of the data file, {3 title, 7 subtitle, 66 titles}. */
    private Proto ranks(int period) throws JSONException {
        Proto out = new Proto();
        JSONArray ranks = data.getJSONArray("ranks");
        for (int i = 0; i < ranks.length(); i++) {
            out.msg(1, rank(ranks.getJSONObject(i), period));
        }
        return out;
    }

    /**
     * The data file keeps no counts per period, so a period ranks the titles of the data's latest
     * years: the day (9) the newest year's, the week (10) two years', the month (11) three, all
     * (8) every title.
     */
    private Proto rank(JSONObject rank, int period) throws JSONException {
        int newest = 0;
        for (JSONObject video : videos.values()) {
            newest = Math.max(newest, parseInt(video.optString("year")));
        }
        int years = period >= 9 && period <= 11 ? period - 8 : Integer.MAX_VALUE;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            if ((rank.optInt("category", 0) == 0 || video.getInt("category") == rank.getInt("category"))
                    && newest - parseInt(video.optString("year")) < years) {
                list.add(video);
            }
        }
        Proto group = new Proto().str(3, rank.getString("title")).str(7, rank.optString("subtitle"));
        for (JSONObject video : page(sorted(list, rank.getString("sort")), 1, 10)) {
            group.msg(66, item(video, false));
        }
        return group;
    }

    /**
     * VodFindResponse: the cards of the global rank page, each read as a module {3 title,
     * 66 titles}: 1 the hot cards, one per rank of the data file; 2 the new cards, one per
     * top-level category with its newest titles.
     */
    private Proto find() throws JSONException {
        Proto out = new Proto();
        JSONArray ranks = data.getJSONArray("ranks");
        for (int i = 0; i < ranks.length(); i++) {
            out.msg(1, rank(ranks.getJSONObject(i), 8));
        }
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.optInt("parent", 0) != 0) {
                continue;
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject video : videos.values()) {
                if (video.getInt("category") == category.getInt("id")) {
                    list.add(video);
                }
            }
            Proto card = new Proto().str(3, category.getString("name"));
            for (JSONObject video : page(sorted(list, "time"), 1, 10)) {
                card.msg(66, item(video, false));
            }
            out.msg(2, card);
        }
        return out;
    }

    /**
     * VodLiveListResponse: 1 sections {1 id, 2 parent id, 3 name}, 2 {1: group {5 name, 27 section
     * id, 75 line {1 name, 2 channel {1 number, 2 name, 3 url}}}}.
     */
    private Proto live() throws JSONException {
        JSONObject live = data.getJSONObject("live");
        Proto out = new Proto();
        JSONArray sections = live.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            out.msg(1, new Proto().varint(1, section.getInt("id")).varint(2, section.optInt("parent", 0)).str(3, section.getString("name")));
        }
        JSONArray groups = live.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            Proto line = new Proto().str(1, group.getString("line"));
            JSONArray channels = group.getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++) {
                line.msg(2, new Proto().varint(1, j + 1).str(2, channels.getJSONObject(j).getString("name"))
                        .str(3, url(channels.getJSONObject(j).getString("url"))));
            }
            out.msg(2, new Proto().msg(1, new Proto().str(5, group.getString("name")).varint(27, group.getInt("section")).msg(75, line)));
        }
        return out;
    }

    /** VodParseRequest {1 parser id, 2 page URL} answers {2 play URL, 3 header {1 name, 2 value}}. */
    private Reply parse(String pageUrl) throws JSONException {
        for (JSONObject video : videos.values()) {
            JSONArray sources = video.optJSONArray("sources");
            for (int i = 0; sources != null && i < sources.length(); i++) {
                JSONArray episodes = sources.getJSONObject(i).getJSONArray("episodes");
                for (int j = 0; j < episodes.length(); j++) {
                    JSONObject episode = episodes.getJSONObject(j);
                    if (episode.has("play") && url(episode.getString("url")).equals(pageUrl)) {
                        return Reply.ok(new Proto().str(2, url(episode.getString("play")))
                                .msg(3, new Proto().str(1, "Referer").str(2, url(episode.getString("url")))));
                    }
                }
            }
        }
        return new Reply(404, "解析失败: " + pageUrl, new byte[0]);
    }

    /**
     * DanmuListResponse of the video and episode: 1 each danmaku of the data file that names no
     * "from" {1 second, 2 type (mode 4 gives 1, bottom; 5 gives 2, top; 7 gives 3; others 0,
     * scrolling), 3 text, 7 colour #RRGGBB}; 2 {2 URL} the stand-in's source of those whose
     * "from" is "source", when there are any.
     */
    private Proto danmaku(int videoId, int episode) throws JSONException {
        Proto out = new Proto();
        for (JSONObject item : danmakuOf(videoId, episode, "")) {
            int mode = item.optInt("mode", 1);
            out.msg(1, new Proto().varint(1, item.getLong("time_ms") / 1000L).varint(2, mode == 4 ? 1 : mode == 5 ? 2 : mode == 7 ? 3 : 0)
                    .str(3, item.getString("text")).str(7, "#" + item.optString("color", "FFFFFF")));
        }
        if (!danmakuOf(videoId, episode, "source").isEmpty()) {
            out.msg(2, new Proto().str(2, base + "/danmu/source?video=" + videoId + "&episode=" + episode));
        }
        return out;
    }

    /** The data file's danmaku of a video's episode (every episode for 0 or less) from the given place. */
    private List<JSONObject> danmakuOf(int videoId, int episode, String from) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = data.getJSONArray("danmaku");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.getInt("video") == videoId && (episode <= 0 || item.optInt("episode", 1) == episode)
                    && item.optString("from").equals(from)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * GET /danmu/source?video=V&episode=E (a source the list names) and /danmu/page?url=U (a
     * danmaku page of the boot, with an episode URL): a JSON array of {"p": "second,mode,colour",
     * "m": text}, the danmaku whose "from" is "source", or the line of the episode whose URL U is;
     * null (not found) when there are none. Each request is logged.
     */
    public synchronized String danmu(String path, String query) throws JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        if (path.equals("/danmu/source")) {
            found = danmakuOf(parseInt(params.getOrDefault("video", "")), parseInt(params.getOrDefault("episode", "")), "source");
        } else if (path.equals("/danmu/page")) {
            String page = params.getOrDefault("url", "");
            for (JSONObject video : videos.values()) {
                JSONArray sources = video.optJSONArray("sources");
                for (int i = 0; sources != null && i < sources.length(); i++) {
                    JSONArray episodes = sources.getJSONObject(i).getJSONArray("episodes");
                    for (int j = 0; j < episodes.length(); j++) {
                        if (!page.isEmpty() && url(episodes.getJSONObject(j).getString("url")).equals(page)) {
                            found.addAll(danmakuOf(video.getInt("id"), j + 1, sources.getJSONObject(i).getString("name")));
                        }
                    }
                }
            }
        }
        System.out.println("backend stand-in: GET " + path + "?" + query + " gives " + found.size() + " danmaku");
        if (found.isEmpty()) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : found) {
            out.put(new JSONObject().put("p", item.getLong("time_ms") / 1000.0 + "," + item.optInt("mode", 1) + ","
                    + Integer.parseInt(item.optString("color", "FFFFFF"), 16)).put("m", item.getString("text")));
        }
        return out.toString();
    }

    // ---- helpers ----

    private List<JSONObject> sorted(List<JSONObject> list, String field) {
        String key = field == null || field.isEmpty() ? "time" : field;
        Comparator<JSONObject> order;
        if (key.equals("vod_score")) {
            order = Comparator.comparingDouble(v -> v.optDouble("score", 0));
        } else if (key.startsWith("vod_hits")) {
            order = Comparator.comparingLong(v -> v.optLong("hits", 0));
        } else {
            // "time" and every other field: the newest year first, then the latest added.
            order = Comparator.<JSONObject>comparingInt(v -> parseInt(v.optString("year"))).thenComparingInt(v -> v.optInt("id"));
        }
        list.sort(order.reversed());
        return list;
    }

    private static <T> List<T> page(List<T> list, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.min(list.size(), (Math.max(1, page) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static boolean matches(JSONObject video, String keyword) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        // The search keypad types a title's pinyin initials or its whole pinyin.
        String pinyin = video.optString("pinyin");
        return word.isEmpty() || video.optString("title").toLowerCase(Locale.ROOT).contains(word)
                || pinyin.replace(" ", "").contains(word) || pinyin.replaceAll("(\\w)\\w*\\s*", "$1").contains(word)
                || String.valueOf(video.optJSONArray("cast")).toLowerCase(Locale.ROOT).contains(word)
                || String.valueOf(video.optJSONArray("director")).toLowerCase(Locale.ROOT).contains(word)
                // The category page sends its genre (剧情) filter as the keyword.
                || String.valueOf(video.optJSONArray("genres")).contains(word);
    }

    private static boolean same(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private String typeName(JSONObject video) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("id") == video.optInt("type")) {
                return categories.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private JSONObject findUser(String account) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(account.trim())) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private String newToken(String account) {
        String token = hexId();
        tokens.put(token, account);
        return token;
    }

    private String verificationUrl(TvSession session) throws JSONException {
        return url(data.getJSONObject("settings").getString("tv_login_page")) + "?code=" + session.userCode;
    }

    private String hexId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Paths in the data file are served by this server, so they get its address. */
    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
