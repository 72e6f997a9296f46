package player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import factory.TextFactory;
import filter.DanmakuFilter;
import media.DanmakuConfig;
import media.DanmakuItemData;
import media.EpisodeInfo;
import media.MediaDetail;
import page.ContentPage;
import app.home2.Activatable;
import app.home2.ItemPresenter;
import app.home2.ScreenTask;
import source.SourceController;
import uikit.PanelState;
import uikit.RowBuilder;
import ui.ViewUtils;
import app.image.TextChip;

/**
 * Player panel state plus static helpers that build its rows, buttons and backgrounds and fetch
 * danmaku. The fields are public and mutable, and views such as contentLayout or danmakuView stay
 * null until built.
 */
public final class PlayerModuleView implements Activatable, ItemPresenter {
    public float dragOffsetX;
    public float dragOffsetY;
    public boolean panelShown;
    public TextChip primaryButton;
    public long loadedAtMs;
    public LinearLayout listLayout;
    public boolean dirty;
    public long lastSyncMs;
    public MediaDetail detail;
    public DanmakuOverlayView danmakuView;
    public DanmakuOverlayView activeDanmakuView;
    public PanelState panelState;
    public String keyword;
    public boolean massiveMode;
    public long elapsedMillis;
    public String sourceName;
    public long bufferedEnd;
    public View rootView;
    public FrameLayout bodyFrame;
    public LinearLayout contentLayout;
    public boolean fullscreen;
    public TextChip secondaryItem;
    public boolean aspectLoadPending;
    public ContentPage page;
    public boolean hasMedia;
    public FrameLayout containerLayout;
    public GridLayout episodeGrid;
    public SourceController controller;
    public SessionState session;
    public int retryCount;
    public String currentEpisodeKey;
    public List items;
    public String aspectName;
    public String lastErrorMessage;
    public boolean danmakuEnabled;
    public int danmakuTextSize;
    public int danmakuOpacity;
    public int danmakuArea;
    public int danmakuDuration;
    public boolean strokeEnabled;
    public int selectedIndex;
    public int cachedPosition;
    public String label;
    public String displayName;
    public long lastUpdateMs;
    public final ScreenTask listener;

    /**
     * The sign comes from the chosen prefix, not the digits. With prefixes "-", "+" and "", -5
     * gives "-5", 5 gives "+5" and 0 gives "0".
     */
    public static String formatSignedValue(int value, String negativePrefix, String positivePrefix, String zeroPrefix) {
        if (value < 0) {
            return negativePrefix + Math.abs(value);
        }
        if (value > 0) {
            return positivePrefix + value;
        }
        return zeroPrefix.concat("0");
    }

    /**
     * Adds e only if its trimmed name is non-blank and no listed episode has the same trimmed
     * name, so the first one wins and list order is kept. Names must be non-null, because trim()
     * is called on them directly.
     */
    public static void addEpisodeIfNew(ArrayList episodes, EpisodeInfo e) {
        if (e == null) {
            return;
        }
        if (e.name.trim().isEmpty()) {
            return;
        }
        String name = e.name.trim();
        for (Object item : episodes) {
            EpisodeInfo ex = (EpisodeInfo) item;
            if (ex != null && name.equals(ex.name.trim())) {
                return;
            }
        }
        episodes.add(e);
    }

    public static GradientDrawable createPanelBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(403709233);
        background.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 4.0f));
        background.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 1157627903);
        return background;
    }

    /**
     * The key is the trimmed URL, then "#index#key". For example, source "src", index 2 and key
     * "ep3" give "src#2#ep3". With no episode the trimmed URL alone is returned, and a null URL
     * counts as empty.
     */
    public static String buildEpisodeKey(String sourceUrl, EpisodeInfo episode) {
        String key = sourceUrl == null ? "" : sourceUrl.trim();
        return episode == null ? key : key + "#" + episode.index + "#" + episode.key;
    }

    public static void addSectionTitle2(Context context, LinearLayout root, String title) {
        ViewGroup row = RowBuilder.create(context, 0, 16);
        TextView text = TextFactory.createText(context, title, 30.0f, -1, 1);
        ViewUtils.setScaledTextSize(context, text, 30.0f);
        text.setGravity(19);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(context, 52.0f), 1.0f));
        root.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 52.0f)));
    }

    public static void addDivider(Context context, LinearLayout root) {
        View divider = new View(context);
        divider.setBackgroundColor(654311423);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 1.0f));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 32.0f);
        params.bottomMargin = ViewUtils.scaleToScreenWidth(context, 32.0f);
        root.addView(divider, params);
    }

    /**
     * A blank value is replaced by a fixed placeholder, so the row is always added. The row is a
     * single line at a fixed 26-unit height.
     */
    public static void addInfoRow(Context context, LinearLayout root, String label, String value) {
        String text = trimOrEmpty(value);
        if (text.isEmpty()) {
            text = "\u65e0";
        }
        TextView row = TextFactory.createText(context, label + "\uff1a" + text, 18.0f, -4601894, 0);
        ViewUtils.setScaledTextSize(context, row, 18.0f);
        row.setSingleLine(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 26.0f));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
        root.addView(row, params);
    }

    /**
     * Any message containing one of the permission phrases maps to one fixed full message. The
     * default used for a null or blank message contains one of those phrases itself, so it also
     * ends up as the full message. Other messages are returned trimmed.
     */
    public static String permissionMessage(RuntimeException error) {
        String message = error.getMessage();
        String text;
        if (message != null && !message.trim().isEmpty()) {
            text = message.trim();
        } else {
            text = "\u5f53\u524d\u8d26\u53f7\u6ca1\u6709\u64ad\u653e\u6743\u9650";
        }
        if (text.contains("\u5f53\u524d\u8d26\u53f7\u6682\u65e0\u89c2\u770b\u6743\u9650\uff0c\u8bf7\u4f7f\u7528\u79fb\u52a8\u7aef\u83b7\u53d6\u79ef\u5206\u5151\u6362\u4f1a\u5458\u65e2\u53ef\u4ee5\u89c2\u770b")
                || text.contains("\u6682\u65e0\u89c2\u770b\u6743\u9650")
                || text.contains("\u6ca1\u6709\u64ad\u653e\u6743\u9650") || text.contains("\u89c2\u770b\u6743\u9650")) {
            return "\u5f53\u524d\u8d26\u53f7\u6682\u65e0\u89c2\u770b\u6743\u9650\uff0c\u8bf7\u4f7f\u7528\u79fb\u52a8\u7aef\u83b7\u53d6\u79ef\u5206\u5151\u6362\u4f1a\u5458\u65e2\u53ef\u4ee5\u89c2\u770b";
        }
        return text;
    }

    public static void applyFullscreenSuppressed(View view, boolean suppressed) {
        if (view != null) {
            if (view instanceof SuppressibleView) {
                ((SuppressibleView) view).setFullscreenSuppressed(suppressed);
                return;
            }
            // When not suppressed, the current visibility is written back unchanged, so lifting
            // suppression never re-shows a view that this call hid.
            view.setVisibility(suppressed ? 4 : view.getVisibility());
        }
    }

    public static LinearLayout createRootLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(ViewUtils.scaleToScreenWidth(context, 30.0f), ViewUtils.scaleToScreenWidth(context, 28.0f), ViewUtils.scaleToScreenWidth(context, 30.0f), ViewUtils.scaleToScreenWidth(context, 28.0f));
        return layout;
    }

    // Turns simple HTML markup into plain text with line breaks.
    public static String htmlToText(String html) {
        String text = trimOrEmpty(html);
        if (text.isEmpty()) {
            return "";
        }
        // Block tags must become newlines before the catch-all tag strip, or their breaks would be
        // lost. After that, runs of spaces or tabs collapse to one space, and blank lines collapse
        // to a single newline.
        return text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)<p\\s*[^>]*>", "\n").replaceAll("(?i)</p>", "\n")
                .replaceAll("(?i)<div\\s*[^>]*>", "\n").replaceAll("(?i)</div>", "\n")
                .replaceAll("(?i)<li\\s*[^>]*>", "\n").replaceAll("(?i)</li>", "").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&amp;", "").replace("&lt;", "").replace("&gt;", "")
                .replace("&quot;", "").replace("&#39;", "").replace("&apos;", "")
                .replaceAll("&[a-zA-Z][a-zA-Z0-9]*\\s*;?", "").replaceAll("&#\\d+;", "")
                .replaceAll("&#x[0-9a-fA-F]+;", "").replaceAll("[ \\t]+", " ").replaceAll("\\n\\s*\\n+", "\n").trim();
    }

    public static StateListDrawable createToggleButtonBackground(Context context) {
        int cr = ViewUtils.scaleToScreenWidth(context, 4.0f);
        StateListDrawable list = new StateListDrawable();
        GradientDrawable focus = new GradientDrawable();
        focus.setColor(340442879);
        focus.setCornerRadius((float) cr);
        focus.setStroke(0, 0);
        // The focused state must be added before the empty default state. A StateListDrawable uses
        // the first matching entry, and an empty state set matches everything.
        list.addState(new int[]{android.R.attr.state_focused}, focus);
        int[] defaultState = new int[0];
        int normalRadius = ViewUtils.scaleToScreenWidth(context, 4.0f);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(223002367);
        normal.setCornerRadius((float) normalRadius);
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setStroke(ViewUtils.scaleToScreenWidth(context, 1.0f), 0);
        list.addState(defaultState, normal);
        return list;
    }

    public static GradientDrawable createGradientBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColors(new int[]{-15523786, -16051422});
        background.setOrientation(GradientDrawable.Orientation.TL_BR);
        background.setCornerRadius((float) ViewUtils.scaleToScreenWidth(context, 4.0f));
        // The stroke is 1.4 times one scaled unit, and at least 1 px. For example, 3 px per unit
        // gives round(4.2) = 4.
        background.setStroke(Math.max(1, Math.round((float) ViewUtils.scaleToScreenWidth(context, 1.0f) * 1.4f)), 1157627903);
        return background;
    }

    // Wraps the response stream in a decompressor, going by the Content-Encoding header or the stream's leading bytes.
    public static InputStream decodeStream(HttpURLConnection connection, InputStream stream) throws IOException {
        // A null stream becomes an empty stream, so callers can read it without a null check.
        if (stream == null) {
            return InputStream.nullInputStream();
        }
        BufferedInputStream buffered;
        // A buffered stream is needed because sniffing the format relies on mark and reset.
        if (stream instanceof BufferedInputStream) {
            buffered = (BufferedInputStream) stream;
        } else {
            buffered = new BufferedInputStream(stream);
        }
        String contentEncoding = connection.getContentEncoding();
        String encoding;
        if (contentEncoding == null) {
            encoding = "";
        } else {
            encoding = contentEncoding.trim().toLowerCase(Locale.ROOT);
        }
        // A declared encoding takes precedence over sniffing. The check uses contains, so values
        // such as "x-gzip" also match.
        if (encoding.contains("gzip")) {
            return new GZIPInputStream(buffered);
        }
        if (encoding.contains("deflate")) {
            return new InflaterInputStream(buffered);
        }
        // Marks before reading and resets after, so the chosen decoder still sees the first two
        // bytes.
        buffered.mark(4);
        int first = buffered.read();
        int second = buffered.read();
        buffered.reset();
        // gzip magic number
        if (first == 31 && second == 139) {
            return new GZIPInputStream(buffered);
        }
        // zlib header: deflate method and a checksum divisible by 31
        if (first >= 0 && second >= 0) {
            int header = (first & 0xff) << 8 | second & 0xff;
            // For example, bytes 0x78 0x9C give 0x789C = 30876, whose method nibble is 8 and which
            // equals 31 × 996.
            if ((header & 0xf00) == 2048 && header % 31 == 0) {
                return new InflaterInputStream(buffered);
            }
        }
        // Anything unrecognised is returned as-is, already rewound to the start.
        return buffered;
    }

    public static TextChip createOptionButton(Context context, String label, boolean selected) {
        TextChip button = TextFactory.createChip(context, label, 16);
        if (selected) {
            button.setBackground(createToggleButtonBackground(context));
        } else {
            button.setBackground(createToggleButtonBackground(context));
        }
        button.setDesignTextSize(18);
        button.setPaddingDp(12, 6);
        button.setMinSize(0, 42);
        button.setUnderline(14);
        // The selected flag drives both the active look and the success accent.
        button.setActive(selected);
        button.setSuccessAccent(selected);
        button.setShadowLayer(ViewUtils.scaleToScreenWidth(context, 7.0f), 0.0f, 0.0f, -2010664705);
        button.setClipToOutline(false);
        return button;
    }

    public static boolean isMassiveBatch(DanmakuBatch batch) {
        // The batch counts as massive if either the received item count or the reported total
        // reaches 3000. A partly received batch with a large total still qualifies.
        return Math.max(batch.items.size(), batch.total) >= 3000;
    }

    public static void addLabeledText(Context context, LinearLayout root, String label, String value, int maxLines) {
        String text = trimOrEmpty(value);
        if (text.isEmpty()) {
            // A blank value adds no row at all.
            return;
        }
        String prefix = label.concat("\uff1a");
        TextView row = TextFactory.createText(context, prefix + text, 18.0f, -4601894, 0);
        ViewUtils.setScaledTextSize(context, row, 18.0f);
        // The prefix is measured after the scaled text size is set, so its width matches what is
        // drawn. The span leaves the first line unindented and indents wrapped lines by that
        // width, so they line up under the value.
        int prefixWidth = Math.round(row.getPaint().measureText(prefix));
        SpannableString content = new SpannableString(prefix + text);
        content.setSpan(new LeadingMarginSpan.Standard(0, prefixWidth), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        row.setText(content);
        row.setSingleLine(maxLines == 1);
        row.setGravity(51);
        row.setLineSpacing(0.0f, 1.25f);
        // A maxLines of 0 or less means no line limit and no ellipsis.
        if (maxLines > 0) {
            row.setMaxLines(maxLines);
            row.setEllipsize(TextUtils.TruncateAt.END);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 8.0f);
        root.addView(row, params);
    }

    public static TextChip createChipButton(Context context, String label, boolean selected) {
        TextChip button = TextFactory.createChip(context, label, 16);
        button.setBackground(createToggleButtonBackground(context));
        button.setSingleLine(true);
        button.setGravity(17);
        button.setDesignTextSize(16);
        button.setPaddingDp(18, 10);
        button.setMinSize(92, 44);
        button.setUnderline(14);
        button.setActive(selected);
        button.setShadowLayer(ViewUtils.scaleToScreenWidth(context, 7.0f), 0.0f, 0.0f, -2010664705);
        return button;
    }

    public static String episodeTitle(EpisodeInfo episode) {
        String title = trimOrEmpty(episode.title);
        // With no title, a numbered label uses index + 1, so episode index 0 shows as number 1.
        return title.isEmpty() ? "\u7b2c" + (episode.index + 1) + "\u96c6" : title;
    }

    public static void appendPresetJson(StringBuilder builder, String id, String name, int widthPercent, int heightPercent, int offsetX, int offsetY, long createdAtMs, long updatedAtMs) {
        // Both scales are floored at 0.1. For example, widthPercent 5 becomes 0.1 rather than
        // 0.05, and 150 becomes 1.5.
        float widthScale = Math.max(0.1F, widthPercent / 100.0F);
        float heightScale = Math.max(0.1F, heightPercent / 100.0F);
        builder.append("{\"id\":\"");
        builder.append(escapeJson(id));
        builder.append("\",");
        builder.append("\"name\":\"");
        builder.append(escapeJson(name));
        builder.append("\",");
        builder.append("\"state\":{\"offsetX\":");
        builder.append(offsetX);
        builder.append(",\"offsetY\":");
        builder.append(offsetY);
        builder.append(",\"widthScale\":");
        builder.append(formatScale(widthScale));
        builder.append(",\"heightScale\":");
        builder.append(formatScale(heightScale));
        builder.append("},\"createdAtMs\":");
        builder.append(createdAtMs);
        builder.append(",\"updatedAtMs\":");
        builder.append(updatedAtMs);
        // Written presets are never marked as deleted.
        builder.append(",\"deletedAtMs\":null}");
    }

    /**
     * Keeps items that are non-null, have non-empty text and pass the filter (a null filter
     * accepts all). Each kept item is changed in place: its style is overwritten only when the
     * result has a match, and a null style becomes "". The item text must be non-null.
     */
    public static void addFilteredItems(List target, DanmakuFilter filter, List items, DanmakuParseResult result) {
        if (target != null && items != null && !items.isEmpty()) {
            for (DanmakuItemData item : (List<DanmakuItemData>) items) {
                if (item != null && !item.text.isEmpty() && (filter == null || filter.accepts(item))) {
                    if (result != null) {
                        ColorParser match = result.find(item);
                        if (match != null) {
                            String first = match.first;
                            List values = match.values;
                            if (first == null) {
                                first = "";
                            }
                            item.style = first;
                            item.styleValues = DanmakuItemData.fromValues(values);
                        }
                    }
                    target.add(item);
                }
            }
        }
    }

    public static DanmakuParseResult fetchDanmaku(DanmakuConfig config, String url) throws IOException {
        try {
            HttpURLConnection connection = null;
            try {
                // The interrupt flag is checked before connecting and again after the blocking
                // response call, so a cancelled task stops without parsing.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("danmaku request cancelled");
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; Android 12; DE2118) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Mobile Safari/537.36");
                // Because this header is set explicitly, the body may arrive compressed, and
                // decodeStream handles that.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                int responseCode = connection.getResponseCode();
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("danmaku request cancelled");
                }
                // Any non-2xx status fails with "http=<code>" before the body is read.
                if (responseCode < 200 || responseCode >= 300) {
                    throw new IOException("http=" + responseCode);
                }
                try (InputStream stream = decodeStream(connection, connection.getInputStream());
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    return DanmakuParser.parse(config, reader);
                }
            } finally {
                // The connection is released on every path, including when parsing fails.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String truncateQuery(String value) {
        String text = value == null ? "" : value.trim();
        // Cuts at the first '?', so "a/b?x=1" becomes "a/b?...". Text without '?' is returned
        // trimmed.
        int index = text.indexOf(63);
        return index >= 0 ? text.substring(0, index) + "?..." : text;
    }

    public final void saveDanmakuSettings() {
        View overlay = this.danmakuView;
        Context context;
        // The context comes from the overlay, or else the root view. With neither, nothing is
        // saved, but the settings are still applied to the views.
        if (overlay != null) {
            context = overlay.getContext();
        } else {
            View root = rootView;
            if (root == null) {
                context = null;
            } else {
                context = root.getContext();
            }
        }
        if (context != null) {
            boolean enabled = this.danmakuEnabled;
            int textSize = this.danmakuTextSize;
            int opacity = this.danmakuOpacity;
            int area = this.danmakuArea;
            int duration = this.danmakuDuration;
            boolean stroke = this.strokeEnabled;
            boolean massive = this.massiveMode;
            // Values are clamped before saving: font size to 8..80 and opacity to 10..100. The
            // current fields keep their unclamped values.
            int fontSize = Math.max(8, Math.min(80, textSize));
            int opacityPercent = Math.max(10, Math.min(100, opacity));
            int areaPercent = DanmakuOverlayView.clampArea(area);
            int durationSeconds = DanmakuOverlayView.clampDuration(duration);
            // apply() writes asynchronously, so a read right after may still see the old values.
            context.getApplicationContext().getSharedPreferences("sunshine_player_danmaku_settings", 0).edit()
                    .putBoolean("enabled", enabled).putInt("font_size_px", fontSize).putInt("opacity_percent", opacityPercent)
                    .putInt("area_percent", areaPercent).putInt("duration_seconds", durationSeconds).putBoolean("stroke_enabled", stroke)
                    .putBoolean("massive_mode", massive).apply();
        }
        applyDanmakuSettings(this.danmakuView);
        DanmakuOverlayView active = activeDanmakuView;
        // The active overlay is updated separately only if it is a different view, so the same
        // view is not updated twice.
        if (active != this.danmakuView) {
            applyDanmakuSettings(active);
        }
    }

    public final void rebuildContent(Context context) {
        if (context != null) {
            LinearLayout content = this.contentLayout;
            // Nothing is rebuilt until both the layout and the detail exist. The sources are added
            // before the episodes, which sets their order on screen.
            if (content != null && detail != null) {
                content.removeAllViews();
                addSourceSection(context, this.contentLayout, detail.sources);
                addEpisodeSection(context, this.contentLayout, currentEpisodes());
            }
        }
    }
}
