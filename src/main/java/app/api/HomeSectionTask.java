/*
 * Serves as one task type with four modes chosen by the constructor. Mode 0 resolves an episode
 * into a playable address in load(), and modes 1, 2 and 3 take an already loaded result in
 * onResult() to render the home page, a profile page or a ranking tab. The four untyped slot
 * fields hold whatever objects the chosen constructor stored, so each method casts them back
 * according to kind. Resolution either calls a configured client parser over HTTP and reads the
 * play URL from its JSON reply, or sends a protobuf parse request through the owner's transport.
 * Both paths end by merging site-level header filters into the resulting Record. The home mode
 * builds a hero block with a horizontal hot row, then one scrolling row per visible module, and
 * wires focus and key navigation between the rows.
 */
package app.api;

import com.peldevia.tvbox.R;

import app.layout.LayoutFactory;

import app.model.AccountInfo;
import app.model.CatalogPage;
import app.model.EpisodeInfo;
import content.ParsedEntry;
import app.model.SearchItem;
import app.model.SourceInfo;

import app.catalog.MessageParser;
import app.catalog.ParserConfig;
import app.catalog.Fingerprint;
import app.catalog.PlayerBridge;
import app.catalog.Record;
import app.catalog.SiteConfig;
import app.catalog.Snapshot;

import app.image.LoadErrorListener;
import app.image.PosterCardView;
import app.image.TextChip;

import app.ui.MediaHelper;
import app.ui2.BackKeyHandler;
import app.focus2.LinearFocusRequester;
import app.home.HomePage;
import app.home.LoadClickListener;
import app.home.ScrollChangeListener;
import app.home.FocusSelectListener;
import app.home.KeyNavigationListener;
import app.account.ui.FocusHandler2;
import app.player.FocusChangeHandler;
import app.profile.ProfilePage;
import app.profile.ProfileRefresher;
import app.ranking.RankTab;
import app.text.TextFactory;
import app.danmaku.DataHolder;
import app.input.ActionMapper;
import app.net.ApiResponse;
import app.net.Response;
import media.ProtoBuffer;
import media.ProtoFieldHandler;
import json.tree.JsonElement;
import json.tree.JsonNull;
import json.tree.JsonObject;
import json.tree.JsonPrimitive;
import ui.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * load() reads only the fields set by the first constructor, while onResult() picks its branch
 * from kind.
 */
public final class HomeSectionTask implements DataTask, LoadErrorListener {
    /**
     * The API client is set in every mode; load() uses its transport on the protobuf path and the
     * home and ranking renderers receive it.
     */
    public final ApiClient owner;
    /**
     * source, context, target and holder are untyped slots. In mode 0 they hold the parser
     * candidate, site config, episode and token string; in mode 1 the home page, Android context,
     * scroll view and content layout; in mode 2 the profile page, context, root layout and
     * refresher; in mode 3 the ranking tab, context, scroll view and content layout.
     */
    public final Object source;
    public final Object context;
    public final Object target;
    public final Object holder;
    /**
     * 0 means playback resolution, 1 home, 2 profile and 3 ranking; onResult sends 1 and 2 to
     * their own branches and every other value to the ranking branch.
     */
    public final int kind;

/**
 * Mode 0 constructor; the holder string is the token passed to SiteConfig.findFilters together
 * with each URL looked up.
 */
public HomeSectionTask(ApiClient owner, ParserCandidate source, SiteConfig context, EpisodeInfo target, String holder) {
        kind = 0;
        this.owner = owner;
        this.source = source;
        this.context = context;
        this.target = target;
        this.holder = holder;
    }

/**
 * Mode 1 constructor for rendering a loaded home page into the given scroll view and content
 * layout.
 */
public HomeSectionTask(HomePage s, Context ctx, ScrollView scrollView, LinearLayout content, ApiClient api) {
        source = s;
        context = ctx;
        target = scrollView;
        holder = content;
        owner = api;
        kind = 1;
    }

/**
 * Mode 2 constructor; the refresher is stored in holder and is called after the profile content is
 * built.
 */
public HomeSectionTask(ProfilePage s, Context ctx, LinearLayout root, ApiClient api, ProfileRefresher refresher) {
        source = s;
        context = ctx;
        target = root;
        owner = api;
        holder = refresher;
        kind = 2;
    }

/**
 * Mode 3 constructor for rendering ranking groups.
 */
public HomeSectionTask(RankTab s, Context ctx, ApiClient api, ScrollView scrollView, LinearLayout content) {
        source = s;
        context = ctx;
        owner = api;
        target = scrollView;
        holder = content;
        kind = 3;
    }

@Override
public Object load() {
        // These casts assume the mode-0 constructor; a task built by any other constructor throws
        // ClassCastException here.
        ParserCandidate parser = (ParserCandidate) source;
        SiteConfig config = (SiteConfig) context;
        EpisodeInfo episode = (EpisodeInfo) target;
        String token = (String) holder;
        // parser.json selects the HTTP client-parser path, and otherwise control goes to the
        // protobuf request below. The JSON path always returns or throws from inside this block,
        // so the shared tail after the protobuf block only runs for the protobuf result.
        Record record; if (parser.json) {
                // Site filters for the episode URL become the base headers; with no config an
                // empty map is used, and a null result from findFilters is treated as empty by the
                // copy below.
                Map filters = config == null ? Collections.emptyMap() : config.findFilters(episode.url, token);
                Fingerprint clientConfig = parser.config;
                Objects.requireNonNull(clientConfig, "parserConfig");
                Objects.requireNonNull(episode, "episode");
                LinkedHashMap baseHeaders = filters == null ? new LinkedHashMap<>() : new LinkedHashMap<>(filters);
                String key = clientConfig.key.trim();
                String tag = episode.url.trim();
                if (key.isEmpty() || tag.isEmpty()) {
                    throw new IllegalStateException("Client parser URL is incomplete");
                }
                if (!tag.startsWith(key)) {
                    tag = key + tag;
                }
                if (!HttpUtil.isHttpUrl(tag)) {
                    throw new IllegalStateException("Client parser request URL must use HTTP or HTTPS");
                }
                Map headers = clientConfig.extras;
                LinkedHashMap requestHeaders = new LinkedHashMap<>();
                // Request headers are written in this order: a fixed TV user agent, then the
                // parser config extras, then the site filters.
                HttpUtil.putHeaderReplacing(requestHeaders, "User-Agent", "Mozilla/5.0 (Linux; Android TV) AppleWebKit/537.36 SunshineTV/1.0");
                HttpUtil.putAllHeaders(requestHeaders, headers);
                HttpUtil.putAllHeaders(requestHeaders, baseHeaders);
                Response response;
                try {
                    // An IO error becomes an IllegalStateException without its cause, the same
                    // exception type used for every other failure in this method.
                    response = HttpUtil.fetch(tag, requestHeaders);
                } catch (IOException error) {
                    throw new IllegalStateException("Client parser request failed");
                }
                // Any status outside 200..299, including redirects, is rejected.
                int code = response.status;
                if (code < 200 || code >= 300) {
                    throw new IllegalStateException(LayoutFactory.formatStatus("Client parser HTTP status ", code));
                }
                String body = response.body.trim();
                if (body.isEmpty()) {
                    throw new IllegalStateException("Client parser returned an empty response");
                }
                JsonObject json;
                try {
                    // A reply whose top level is an array or a primitive is rejected even when it
                    // parses.
                    JsonElement root = TextFactory.parseJson(body);
                    if (!(root instanceof JsonObject)) {
                        throw new IllegalStateException("Client parser response must be a JSON object");
                    }
                    json = root.getAsJsonObject();
                } catch (RuntimeException error) {
                    // The method's own IllegalStateException is rethrown unchanged, and any other
                    // runtime error from the parser is wrapped as invalid JSON.
                    if (error instanceof IllegalStateException) {
                        throw error;
                    }
                    throw new IllegalStateException("Client parser returned invalid JSON", error);
                }
                // A success field reports failure when it is the boolean false or any primitive
                // whose trimmed text is false in any case, such as "FALSE". An absent or
                // non-primitive success field does not fail.
                JsonElement success = json.c("success");
                boolean fail = false;
                if (success != null && success instanceof JsonPrimitive) {
                    JsonPrimitive primitive = success.getAsJsonPrimitive();
                    Serializable value = primitive.value;
                    if (value instanceof Boolean) {
                        fail = !(value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(primitive.getAsString()));
                    } else {
                        fail = "false".equalsIgnoreCase(primitive.getAsString().trim());
                    }
                }
                if (fail) {
                    throw new IllegalStateException("Client parser reported failure");
                }
                // Numeric checks: status 400 or above, code 400 or above, or a negative code each
                // skip everything below and end at the failing-status throw after these blocks.
                // Values that are not whole numbers parse to null and pass.
                String status = HttpUtil.asPrimitiveString(json.c("status"));
                Long status2 = null; if (status != null && !status.isEmpty()) {
                    try {
                        status2 = Long.parseLong(status);
                    } catch (NumberFormatException ignored) {
                        status2 = null;
                    }
                }
                boolean flag = status2 != null && status2.longValue() >= 400L;
                if (!flag) {
                    String code2 = HttpUtil.asPrimitiveString(json.c("code"));
                    Long result = null; if (code2 != null && !code2.isEmpty()) {
                        try {
                            result = Long.parseLong(code2);
                        } catch (NumberFormatException ignored) {
                            result = null;
                        }
                    }
                    boolean flag2 = result != null && result.longValue() >= 400L;
                    if (!flag2) {
                        String code3 = HttpUtil.asPrimitiveString(json.c("code"));
                        Long result2 = null; if (code3 != null && !code3.isEmpty()) {
                            try {
                                result2 = Long.parseLong(code3);
                            } catch (NumberFormatException ignored) {
                                result2 = null;
                            }
                        }
                        boolean flag3 = result2 != null && result2.longValue() < 0L;
                        if (!flag3) {
                            // Any of these five fields whose string form contains fail or error in
                            // any case, or either of the two fixed escaped substrings, rejects the
                            // reply. For example, message "Login Error" fails but "ok" passes.
                            String[] array = new String[5];
                            array[0] = "status"; array[1] = "code"; array[2] = "message"; array[3] = "msg"; array[4] = "error";
                            for (String key2 : array) {
                                String string = HttpUtil.asPrimitiveString(json.c(key2));
                                boolean flag4 = string != null && (string.toLowerCase(Locale.US).contains("fail") || string.toLowerCase(Locale.US).contains("error") || string.contains("\u5931\u8d25") || string.contains("\u9519\u8bef"));
                                if (flag4) {
                                    throw new IllegalStateException("Client parser reported failure");
                                }
                            }
                            // The location of the play URL comes from the parser config tag, a
                            // dot-separated path; a null or blank tag fails before any lookup.
                            String tag2 = clientConfig.tag;
                            String tag3 = tag2 == null ? "" : tag2.trim();
                            if (tag3.isEmpty()) {
                                throw new IllegalStateException("Client parser play URL path is empty");
                            }
                            // walk the dot-separated path down the JSON object tree
                            String[] array2 = tag3.split("\\.");
                            JsonElement current = json;
                            String[] array3 = array2;
                            int length = array3.length;

                            // For the path data.url the loop reads json.data, then that object's
                            // url. An empty segment as in data..url, a step that is not an object,
                            // or a missing or JSON null value fails with the full path in the
                            // message.
                            for (int i = 0; i < length; i++) {
                                String segment = array3[i];
                                if (segment.isEmpty() || !(current instanceof JsonObject)) {
                                    throw new IllegalStateException("Client parser play URL path is missing: " + tag3);
                                }
                                current = current.getAsJsonObject().c(segment);
                                if (current == null || current instanceof JsonNull) {
                                    throw new IllegalStateException("Client parser play URL path is missing: " + tag3);
                                }
                            }
                            // The value found at the path must have a non-empty primitive string
                            // form and be an HTTP or HTTPS URL.
                            String play = HttpUtil.asPrimitiveString(current);
                            if (play == null || play.isEmpty()) {
                                throw new IllegalStateException("Client parser play URL is empty");
                            }
                            if (!HttpUtil.isHttpUrl(play)) {
                                throw new IllegalStateException("Client parser returned a non-HTTP play URL");
                            }
                            // Play headers start from the site filters, not from the parser
                            // request headers, so the config extras and the fixed user agent are
                            // not carried over.
                            LinkedHashMap playHeaders = new LinkedHashMap<>();
                            HttpUtil.putAllHeaders(playHeaders, baseHeaders);
                            // User agent, referer, origin and cookie are each looked up in the
                            // reply under their list of candidate keys; referer and origin are
                            // kept only when they are HTTP URLs.
                            String headerText = HttpUtil.findStringByKeys(json, HttpUtil.userAgentHeaders);
                            String headerText2 = HttpUtil.findStringByKeys(json, HttpUtil.refererHeaders);
                            String headerText3 = HttpUtil.findStringByKeys(json, HttpUtil.originHeaders);
                            String headerText4 = HttpUtil.findStringByKeys(json, HttpUtil.cookieHeaders);
                            HttpUtil.putTrimmedHeader(playHeaders, "User-Agent", headerText);
                            if (HttpUtil.isHttpUrl(headerText2)) {
                                HttpUtil.putHeaderReplacing(playHeaders, "Referer", headerText2);
                            }

                            // The lookup is case-insensitive, so an origin already present from
                            // the site filters is kept and nothing is derived.
                            String headerText5 = HttpUtil.findHeaderIgnoreCase("Origin", playHeaders);
                            if (headerText5 == null) {
                                // derive the origin from the referer when none was given
                                String headerText6 = HttpUtil.findHeaderIgnoreCase("Referer", playHeaders);
                                if (HttpUtil.isHttpUrl(headerText6)) {
                                    try {
                                        URI uri = new URI(headerText6.trim());
                                        headerText5 = uri.getScheme() + "://" + uri.getRawAuthority();
                                    } catch (URISyntaxException error) {
                                        headerText5 = null;
                                    }
                                } else {
                                    headerText5 = null;
                                }
                                HttpUtil.putTrimmedHeader(playHeaders, "Origin", headerText5);
                            }
                            // An explicit HTTP origin from the reply replaces any origin that came
                            // from the filters or was derived from the referer.
                            if (HttpUtil.isHttpUrl(headerText3)) {
                                HttpUtil.putHeaderReplacing(playHeaders, "Origin", headerText3);
                            }
                            HttpUtil.putTrimmedHeader(playHeaders, "Cookie", headerText4);
                            // The record takes the play URL as key and the parser config version
                            // as code, with the episode start and end in the size and retries
                            // slots.
                            record = new Record(0L, play, playHeaders, clientConfig.version, episode.start, episode.end, false, 0L);
                            String key4 = record.key;
                            String trim = key4 == null ? "" : key4.trim();
                            if (!trim.isEmpty()) {
                                Map headers2 = new LinkedHashMap<>();
                                // Merge order is the filters looked up for the final play URL
                                // first, then the record's own headers. The record is rebuilt with
                                // every other field kept only when the merged map is non-empty.
                                ApiClient.mergeIgnoreCase(headers2, config == null ? Collections.emptyMap() : config.findFilters(key4, token));
                                ApiClient.mergeIgnoreCase(headers2, record.headers);
                                Map filters2 = headers2;
                                if (!headers2.isEmpty()) {
                                    record = new Record(record.timestamp, record.key, filters2, record.code, record.size, record.retries, record.compressed, record.expires);
                                }
                                return record;
                            }
                            // This point is reached only when the play URL trims to empty; the
                            // same fixed message is used by the protobuf path.
                            throw new IllegalStateException("\u540e\u7aef\u672a\u8fd4\u56de\u53ef\u64ad\u653e\u5730\u5740\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5");
                        }
                    }
                }
                // Reached when status or code marked failure numerically in the checks above.
                throw new IllegalStateException("Client parser reported a failing status");
            }
            // The protobuf body carries the parser id as field 1 only when it is positive and the
            // episode URL as field 2 only when it is non-empty, so id 0 with an empty URL sends an
            // empty body.
            DataHolder transport = owner.transport;
            int id = parser.id;
            String tag4 = episode.url;
            DecimalFormat format = MessageParser.decimalFormat;
            ProtoFieldHandler writer = new ProtoFieldHandler(6);
            if (id > 0) {
                writer.writeInt32Field(1, id);
            }
            if (!tag4.isEmpty()) {
                writer.writeStringField(tag4, 2);
            }
            byte[] body2 = ((ByteArrayOutputStream) writer.target).toByteArray();
            // Request kind 69 is paired with the parse request and response names, and
            // checkResponse runs before the reply bytes are read.
            ApiResponse response3 = transport.executeRequest(TextFactory.buildRequest(69, "VodParseRequest", "VodParseResponse"), body2);
            ApiClient.checkResponse(response3);
            byte[] bytes = response3.getBytes();
            Snapshot set = new Snapshot();
            set.key = "";
            // The snapshot's headers map is created before decoding, and the Record receives this
            // same map object instead of reading set.headers again after decoding.
            Map filters4 = set.headers = new LinkedHashMap<>();
            new ProtoBuffer(bytes).parseFields(new PlayerBridge(2, set));
            Snapshot cache = set;
            record = new Record(cache.timestamp, cache.key, filters4, cache.code, cache.size, cache.retries, cache.compressed, cache.expires);
        // Shared tail for the protobuf result: a blank key fails with the same message as the JSON
        // path, and otherwise site filters for that key are merged with the record headers as
        // above.
        String key5 = record.key;
        String trim = key5 == null ? "" : key5.trim();
        if (trim.isEmpty()) {
            throw new IllegalStateException("\u540e\u7aef\u672a\u8fd4\u56de\u53ef\u64ad\u653e\u5730\u5740\uff0c\u8bf7\u5207\u6362\u7ebf\u8def\u6216\u7a0d\u540e\u91cd\u8bd5");
        }
        Map headers2 = new LinkedHashMap<>();
        ApiClient.mergeIgnoreCase(headers2, config == null ? Collections.emptyMap() : config.findFilters(key5, token));
        ApiClient.mergeIgnoreCase(headers2, record.headers);
        Map filters2 = headers2;
        if (!headers2.isEmpty()) {
            record = new Record(record.timestamp, record.key, filters2, record.code, record.size, record.retries, record.compressed, record.expires);
        }
        return record;
    }

/**
 * The expected type of loadResult depends on kind: SourceInfo for the home page, AccountInfo for
 * the profile page and CatalogPage for ranking.
 */
@Override
public void onResult(Object loadResult) {
        SearchItem[] modules2;
        switch (kind) {
            case 1: {
                HomePage s = (HomePage) source;
                Context ctx = (Context) context;
                ScrollView root = (ScrollView) target;
                LinearLayout items = (LinearLayout) holder;
                ApiClient api = owner;
                SourceInfo sourceInfo = (SourceInfo) loadResult;
                // Clearing the content first means a repeated result replaces the previous page
                // instead of appending to it.
                items.removeAllViews();
                // The background image view, if any, is carried on the content layout's tag and
                // handed to the hero card holder.
                ImageView bgView = items.getTag() instanceof ImageView ? (ImageView) items.getTag() : null;
                SearchItem primary = sourceInfo.primary;
                List modules = sourceInfo.modules;
                List list = sourceInfo.items;
                // The primary item is kept in a one-element array that every hot-row focus
                // listener receives along with the hero holder, so they all see one shared slot.
                modules2 = new SearchItem[]{primary};
                // top padding of the hero block, measured against a 1920-wide reference screen
                int contentPadV = ViewUtils.scaleToScreenWidth(ctx, 24.0f);
                // Available height is the display height minus a 160 band and the 24 top padding,
                // clamped at zero, then converted back to reference units.
                int displayH = ctx.getResources().getDisplayMetrics().heightPixels;
                int chipH = displayH - ViewUtils.scaleToScreenWidth(ctx, 160.0f) - contentPadV;
                int availH = Math.max(0, chipH);
                float screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
                int heroAvail = Math.round(availH / (screenWidth / 1920.0f));
                // The hero text moves lower on taller screens. An available height of 900
                // reference units gives 900 - 438 + 38 = 500, while anything at or below 438 gives
                // the minimum of 38.
                int heroH = Math.max(0, heroAvail - 438) + 38;
                int heroBottomPad = ViewUtils.scaleToScreenWidth(ctx, 10.0f);
                FrameLayout wrap = new FrameLayout(ctx);
                wrap.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout hero = LayoutFactory.createBox(ctx, 1, 3);
                hero.setPadding(ViewUtils.scaleToScreenWidth(ctx, 26.0f), ViewUtils.scaleToScreenWidth(ctx, heroH), ViewUtils.scaleToScreenWidth(ctx, 24.0f), ViewUtils.scaleToScreenWidth(ctx, 8.0f));
                ViewGroup heroInfo = LayoutFactory.createBox(ctx, 1, 3);
                TextView heroTitle = TextFactory.createText(ctx, modules2[0].title, 58.0f, -1, 1);
                float scaledTitleSize = ViewUtils.scaleToScreenWidth(ctx, 58.0f);
                heroTitle.setTextSize(0, scaledTitleSize);
                heroTitle.setSingleLine(true);
                // The hero text uses the trimmed description, falls back to the trimmed summary,
                // and stays empty if both are blank or the primary item is null.
                String overview = "";
                SearchItem firstItem = modules2[0];
                if (firstItem != null) {
                    String description = firstItem.description;
                    if (description == null) {
                        description = "";
                    }
                    String trimmed = description.trim();
                    if (trimmed.isEmpty()) {
                        String summary = firstItem.summary;
                        if (summary == null) {
                            summary = "";
                        }
                        String trimmed2 = summary.trim();
                        if (!trimmed2.isEmpty()) {
                            overview = trimmed2;
                        }
                    } else {
                        overview = trimmed;
                    }
                }
                TextView heroDescription = TextFactory.createText(ctx, overview, 18.0f, -251658241, 0);
                float scaledDescSize = ViewUtils.scaleToScreenWidth(ctx, 18.0f);
                heroDescription.setTextSize(0, scaledDescSize);
                heroDescription.setSingleLine(false);
                heroDescription.setMaxLines(2);
                heroDescription.setEllipsize(TextUtils.TruncateAt.END);
                // One holder is bound to the primary item now and is passed to every hot-row,
                // module-row and refresh listener below.
                DataHolder heroCard = new DataHolder(bgView, heroTitle, heroDescription, 11);
                final DataHolder loadCardData = heroCard;
                heroCard.bindCard(modules2[0]);
                heroInfo.addView(heroTitle, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 70.0f)));
                heroInfo.addView(new View(ctx), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 12.0f)));
                heroInfo.addView(heroDescription, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 52.0f)));
                hero.addView(heroInfo, new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(ctx, 1180.0f), ViewUtils.scaleToScreenWidth(ctx, 190.0f)));
                hero.addView(new View(ctx), new LinearLayout.LayoutParams(-1, heroBottomPad));
                FrameLayout hotWrap = new FrameLayout(ctx);
                hotWrap.setClipToPadding(false);
                hotWrap.setPadding(ViewUtils.scaleToScreenWidth(ctx, 16.0f), ViewUtils.scaleToScreenWidth(ctx, 12.0f), ViewUtils.scaleToScreenWidth(ctx, 16.0f), 0);
                // createScrollRow returns the scroll container with the inner row on its tag, and
                // cards go into that inner row.
                LinearLayout hotScroll = TextFactory.createScrollRow(ctx, 180);
                LinearLayout hotRow = (LinearLayout) hotScroll.getTag();
                TextFactory.attachRow(hotScroll, hotRow);
                hotRow.setPadding(ViewUtils.scaleToScreenWidth(ctx, 14.0f), 0, ViewUtils.scaleToScreenWidth(ctx, 14.0f), 0);
                hotRow.setClipToPadding(false);
                // The hot row is marked as row index 0.
                hotRow.setTag(R.id.row_index, Integer.valueOf(0));
                for (int hotIdx = 0; hotIdx < list.size(); hotIdx++) {
                    SearchItem hotVod = (SearchItem) list.get(hotIdx);
                    String hotTitle = hotVod.title;
                    String hotImg = hotVod.cover;
                    // Each card gets a 278 by 156 reference-sized slot with an 18 right margin;
                    // the focus listener is attached to the child just added, which is this card,
                    // with its index in the list.
                    PosterCardView hotCard = new PosterCardView(ctx, hotTitle, hotImg, "", "", PosterCardView.chooseImageUrl(hotVod, 4), 4, 34);
                    hotCard.setVodItem(hotVod);
                    LinearLayout.LayoutParams hotLp = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(ctx, 278), ViewUtils.scaleToScreenWidth(ctx, 156));
                    hotLp.rightMargin = ViewUtils.scaleToScreenWidth(ctx, 18);
                    hotRow.addView(hotCard, hotLp);
                    hotRow.getChildAt(hotRow.getChildCount() - 1).setOnFocusChangeListener(new FocusSelectListener(sourceInfo, hotIdx, modules2, hotRow, loadCardData));
                }
                // The first hot card carries the tag used to find initial focus.
                if (hotRow.getChildCount() > 0) {
                    hotRow.getChildAt(0).setTag("first_content_focus");
                }
                HomePage.scheduleLayout(hotRow);
                ViewUtils.setRowKeyListener(hotRow, new BackKeyHandler(s, items, 5), new LinearFocusRequester(items, 2), new MediaHelper(18), new MediaHelper(18));
                hotWrap.addView(hotScroll, new FrameLayout.LayoutParams(-1, -1));
                hero.addView(hotWrap, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 192)));
                wrap.addView(hero, new FrameLayout.LayoutParams(-1, -1));
                // The hero wrapper's height repeats the formula used for availH: display height
                // minus the 160 and 24 bands, not below zero.
                items.addView(wrap, new LinearLayout.LayoutParams(-1, Math.max(0, ctx.getResources().getDisplayMetrics().heightPixels - ViewUtils.scaleToScreenWidth(ctx, 160.0f) - ViewUtils.scaleToScreenWidth(ctx, 24.0f))));
                items.addView(new View(ctx), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 18.0f)));
                ArrayList rows = new ArrayList();
                // Each visible module becomes a titled row. rows collects only module rows that
                // got at least one card, and it drives focus linking, scroll handling and layout
                // scheduling.
                for (int modIdx = 0; modIdx < modules.size(); modIdx++) {
                    final ParsedEntry module = (ParsedEntry) modules.get(modIdx);
                    // Null modules and modules flagged hidden add no view.
                    if (module == null || module.hidden) continue;
                    // isFirstModule means no earlier module produced a non-empty row, so a leading
                    // empty module passes the first-row role to the next one.
                    boolean isFirstModule = rows.isEmpty();
                    LinearLayout rowWrap = new LinearLayout(ctx);
                    rowWrap.setOrientation(1);
                    rowWrap.setClipToPadding(false);
                    rowWrap.setPadding(ViewUtils.scaleToScreenWidth(ctx, 24.0f), ViewUtils.scaleToScreenWidth(ctx, 14.0f), ViewUtils.scaleToScreenWidth(ctx, 24.0f), ViewUtils.scaleToScreenWidth(ctx, 18.0f));
                    ViewGroup header = LayoutFactory.createBox(ctx, 0, 16);
                    String moduleTitle = module.title;
                    int layoutType = module.layoutType;
                    List moduleItems = module.items;
                    final String refreshLabel = module.refreshKey;
                    TextView titleView = TextFactory.createTitle(ctx, moduleTitle);
                    int scaledModuleTitleSize = ViewUtils.scaleToScreenWidth(ctx, 23.0f);
                    titleView.setTextSize(0, scaledModuleTitleSize);
                    header.addView(titleView, new LinearLayout.LayoutParams(0, -1, 1.0f));
                    // A refresh action appears only for a positive module id with refreshable set
                    // and a non-empty label, and its tag embeds the id, for example
                    // home_module_refresh:12.
                    TextChip moduleRefresh = module.moduleId > 0 && module.refreshable && !refreshLabel.isEmpty() ? TextFactory.createAction(ctx, refreshLabel, 16) : null;
                    if (moduleRefresh != null) {
                        moduleRefresh.setTag("home_module_refresh:" + module.moduleId);
                        header.addView(moduleRefresh, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(ctx, 40.0f)));
                        header.addView(new View(ctx), new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(ctx, 10), -1));
                    }
                    // The chip counts the items the module supplied, not the cards the row ends up
                    // with.
                    TextView countChip = TextFactory.createText(ctx, moduleItems.size() + " 部内容", 15.0f, -4601894, 1);
                    int scaledChipSize = ViewUtils.scaleToScreenWidth(ctx, 15.0f);
                    countChip.setTextSize(0, scaledChipSize);
                    countChip.setGravity(17);
                    countChip.setSingleLine(true);
                    countChip.setFocusable(false);
                    countChip.setBackgroundColor(486539263);
                    countChip.setPadding(ViewUtils.scaleToScreenWidth(ctx, 10.0f), ViewUtils.scaleToScreenWidth(ctx, 5.0f), ViewUtils.scaleToScreenWidth(ctx, 10.0f), ViewUtils.scaleToScreenWidth(ctx, 5.0f));
                    header.addView(countChip, new LinearLayout.LayoutParams(-2, ViewUtils.scaleToScreenWidth(ctx, 32.0f)));
                    rowWrap.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 48.0f)));
                    rowWrap.addView(new View(ctx), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 18.0f)));
                    // Mapped strategy 1 gives a 292 row, 2 gives 338 and anything else 360; the
                    // same value sizes both the scroll row and its slot in the wrapper.
                    int strategy = ActionMapper.mapLayoutType(layoutType);
                    int rowHeight = strategy != 1 ? (strategy != 2 ? 360 : 338) : 292;
                    LinearLayout moduleScroll = TextFactory.createScrollRow(ctx, rowHeight);
                    LinearLayout moduleRow = (LinearLayout) moduleScroll.getTag();
                    TextFactory.attachRow(moduleScroll, moduleRow);
                    moduleRow.setPadding(ViewUtils.scaleToScreenWidth(ctx, 10.0f), ViewUtils.scaleToScreenWidth(ctx, 5.0f), 0, ViewUtils.scaleToScreenWidth(ctx, 5.0f));
                    HomePage.fillRow(ctx, moduleRow, layoutType, moduleItems);
                    HomePage.scheduleLayout(moduleRow);
                    // Every card in the row gets a focus handler bound to the page, the hero
                    // holder and the content layout.
                    for (int i = 0; i < moduleRow.getChildCount(); i++) {
                        moduleRow.getChildAt(i).setOnFocusChangeListener(new FocusHandler2(s, loadCardData, items, 5));
                    }
                    // The first card of the first populated module gets the initial-focus tag only
                    // when the hot row is empty; otherwise it gets the module focus tag.
                    if (isFirstModule && moduleRow.getChildCount() > 0) {
                        String focusTag = hotRow.getChildCount() > 0 ? "first_module_focus" : "first_content_focus";
                        moduleRow.getChildAt(0).setTag(focusTag);
                    }
                    // The row above for vertical movement is the last populated module row, or the
                    // hot row when there is none yet.
                    LinearLayout prevBreadcrumb = rows.isEmpty() ? hotRow : (LinearLayout) rows.get(rows.size() - 1);
                    rowWrap.addView(moduleScroll, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, rowHeight)));
                    // The row is added to the page even when empty; only the focus linking below
                    // is skipped for it.
                    items.addView(rowWrap, new LinearLayout.LayoutParams(-1, -2));
                    if (moduleRefresh != null) {
                        moduleRefresh.setOnFocusChangeListener(new FocusChangeHandler(loadCardData));
                        moduleRefresh.setOnClickListener(new LoadClickListener(s, ctx, moduleRefresh, moduleRow, module, api, hotRow, rows, loadCardData));
                        moduleRefresh.setOnKeyListener(new KeyNavigationListener(moduleRow, 0));
                    }
                    if (moduleRow.getChildCount() <= 0) continue;
                    // relink vertical focus between all rows including the new one
                    for (int idx = 0; idx < rows.size(); idx++) {
                        // For rows [A, B] and new row C, A is rebound with the hot row above and B
                        // below, and B with A above and C below. Only the first module row gets
                        // the first flag.
                        LinearLayout previous = idx == 0 ? hotRow : (LinearLayout) rows.get(idx - 1);
                        LinearLayout next = idx + 1 < rows.size() ? (LinearLayout) rows.get(idx + 1) : moduleRow;
                        s.bindRow((LinearLayout) rows.get(idx), previous, next, idx == 0, null);
                    }
                    // The new row is bound with no row below it and with its refresh chip, or null
                    // when the module has none.
                    s.bindRow(moduleRow, prevBreadcrumb, null, rows.isEmpty(), moduleRefresh);
                    rows.add(moduleRow);
                }
                // The scroll listener and the layout scheduling take the final rows list, after
                // every module has been handled.
                root.setOnScrollChangeListener(new ScrollChangeListener(s, rows, root));
                HomePage.scheduleAllLayouts(rows);
                items.addView(new View(ctx), new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 48.0f)));
                return;
            }
            case 2: {
                ProfilePage s = (ProfilePage) source;
                final Context ctx = (Context) context;
                final LinearLayout root = (LinearLayout) target;
                final ProfileRefresher refresher = (ProfileRefresher) holder;
                final ApiClient api = owner;
                AccountInfo profile = (AccountInfo) loadResult;
                // The profile content is built first and only then is the refresher called.
                s.buildContent(ctx, root, api, profile);
                refresher.refresh();
                return;
            }
            // Every kind other than 1 and 2 lands here and reads the fields set by the ranking
            // constructor.
            default: {
                RankTab s = (RankTab) source;
                final Context ctx = (Context) context;
                final ApiClient api = owner;
                final ScrollView root = (ScrollView) target;
                final LinearLayout content = (LinearLayout) holder;
                CatalogPage page = (CatalogPage) loadResult;
                s.renderRankGroups(ctx, api, root, content, page);
            }
        }
    }
}
