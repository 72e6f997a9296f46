package app.catalog;

import app.api.HttpUtil;
import media.ProtoBuffer;
import media.ProtoFieldHandler;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that encode backend requests and turn backend messages into the catalog models.
 */
public final class MessageParser {
    // US symbols keep the decimal point a dot on any device locale.
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

    private static final DecimalFormat rateFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private MessageParser() {
    }

    /** Adds the trimmed name unless it is blank or already listed. */
    public static void addNormalizedName(String name, List names) {
        if (name == null) {
            return;
        }
        String trimmed = name.trim();
        if (!trimmed.isEmpty() && !names.contains(trimmed)) {
            names.add(trimmed);
        }
    }

    public static boolean containsAny(List names, List candidates) {
        if (names == null || candidates == null) {
            return false;
        }
        for (Object candidate : candidates) {
            if (names.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** Later maps win; a header that differs only in case replaces the earlier one. */
    public static void mergeHeaders(java.util.LinkedHashMap into, Map from) {
        HttpUtil.putAllHeaders(into, from);
    }

    /** Repeated fields such as directors and actors accumulate as one comma-separated string. */
    public static String appendValue(String current, String value) {
        String added = value == null ? "" : value.trim();
        if (added.isEmpty()) {
            return current == null ? "" : current;
        }
        if (current == null || current.isEmpty()) {
            return added;
        }
        return current + "," + added;
    }

    public static int parseIntOrZero(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A map entry message: field 1 key, field 2 value. Returns null for a blank key, so the caller
     * adds nothing.
     */
    public static AbstractMap.SimpleImmutableEntry parseEntry(byte[] data) {
        final String[] key = {""};
        final String[] value = {""};
        new ProtoBuffer(data).parseFields(new FieldVisitor() {
            @Override
            public void visitLongField(int fieldNum, long v) {
            }

            @Override
            public void visitIntField(int fieldNum, int v) {
            }

            @Override
            public void visitSkippedLong(int fieldNum, long v) {
            }

            @Override
            public void visitBytesField(byte[] bytes, int fieldNum) {
                if (fieldNum == 1) {
                    key[0] = ProtoBuffer.decodeUtf8(bytes);
                } else if (fieldNum == 2) {
                    value[0] = ProtoBuffer.decodeUtf8(bytes);
                }
            }
        });
        String trimmedKey = key[0].trim();
        if (trimmedKey.isEmpty()) {
            return null;
        }
        return new AbstractMap.SimpleImmutableEntry(trimmedKey, value[0]);
    }

    /** Adds a playback rate label such as "1.25x"; non-positive rates and repeats are skipped. */
    public static void addRateLabel(List labels, double rate) {
        if (!(rate > 0.0d) || Double.isInfinite(rate)) {
            return;
        }
        String label;
        synchronized (rateFormat) {
            label = rateFormat.format(rate) + "x";
        }
        if (!labels.contains(label)) {
            labels.add(label);
        }
    }

    /** Module page request: 1 page size, 2 page, 3 module type (each only when positive), 4 flag. */
    public static byte[] encodeRequest(int pageSize, int page, int moduleType, boolean flag) {
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        if (pageSize > 0) {
            writer.writeUInt32Field(1, pageSize);
        }
        if (page > 0) {
            writer.writeUInt32Field(2, page);
        }
        if (moduleType > 0) {
            writer.writeUInt32Field(3, moduleType);
        }
        if (flag) {
            writer.writeBoolField(4, true);
        }
        return ((ByteArrayOutputStream) writer.target).toByteArray();
    }

    /**
     * Search filter with the fields of the category filter (VodRequestTask): 17 page size (only
     * when positive), 18 sort field, 19 order. VodSearchTask passes its page size second.
     */
    public static byte[] encodeSearch(int order, int pageSize, String sortField) {
        ProtoFieldHandler writer = new ProtoFieldHandler(6);
        writer.writeStringField(sortField, 18);
        writer.writeUInt32Field(19, order);
        if (pageSize > 0) {
            writer.writeUInt32Field(17, pageSize);
        }
        return ((ByteArrayOutputStream) writer.target).toByteArray();
    }

    /** A boot-config cover entry; the strings start empty so absent fields read as "". */
    public static ChannelEntry parseDetail(byte[] data) {
        ChannelEntry entry = new ChannelEntry();
        new ProtoBuffer(data).parseFields(new ProtoFieldHandler(11, entry));
        return entry;
    }

    /**
     * A module page: field 1 count, 3 title, 5 items and 6 modules, read by DataHolder kind 6
     * with the id-to-name and id-to-style maps.
     */
    public static PlaybackLooper parseFeed(byte[] data, Map names, Map styles) {
        PlaybackLooper page = new PlaybackLooper();
        page.lock = "";
        page.looper = new ArrayList();
        page.thread = new ArrayList();
        new ProtoBuffer(data).parseFields(new app.danmaku.DataHolder(page, names, styles, 6));
        return page;
    }

    /**
     * One title: the fields of a detail message (ProtoFieldHandler kind 10), so lists and the
     * detail page read the same numbers.
     */
    public static app.model.SearchItem parseItem(byte[] data) {
        VodDetailInfo info = new VodDetailInfo();
        new ProtoBuffer(data).parseFields(new ProtoFieldHandler(10, info));
        String score = info.score > 0.0f ? decimalFormat.format(info.score) : "";
        return new app.model.SearchItem(info.id > 0 ? String.valueOf(info.id) : "", info.title, info.cover, score, info.year, info.category,
                info.cast, info.director, info.sources.size(), 0, 0, 0, info.note, info.region, info.summary);
    }

    /**
     * A card of the global rank page (VodFindResponse fields 1 and 2), read as a module: 1 rank id,
     * 3 title, 66 titles. RankTab draws it as a ClickAction; an untitled card takes the label.
     */
    public static app.model.ClickAction parseSearchResult(String label, byte[] data) {
        content.ParsedEntry card = parseModule(data, null, null);
        return new app.model.ClickAction(card.moduleId, card.title.isEmpty() ? label : card.title, card.items);
    }

    /** A paged list: field 1 items, field 2 {1 page, 2 page size, 4 total} (ResultFieldReader). */
    public static app.model.CategoryResult parseTree(byte[] data) {
        RingBuffer buffer = new RingBuffer();
        buffer.elements = new ArrayList();
        new ProtoBuffer(data).parseFields(new ResultFieldReader(buffer, 0));
        List items = (List) buffer.elements;
        return new app.model.CategoryResult(items, Math.max(1, buffer.head), buffer.tail > 0 ? buffer.tail : items.size(), Math.max(buffer.mask, items.size()));
    }

    /** A home module: field 3 title, 7 subtitle, 66 items (EntryCollector's module group). */
    public static content.ParsedEntry parseModule(byte[] data, Map names, Map styles) {
        EntryCollector collector = new EntryCollector();
        collector.title = new String[]{""};
        collector.subtitle = new String[]{""};
        collector.count = new int[]{0};
        collector.total = new int[]{0};
        ArrayList items = new ArrayList();
        collector.entries = items;
        new ProtoBuffer(data).parseFields(collector);
        content.ParsedEntry module = new content.ParsedEntry(items);
        // Field 1 (type) is the module id, field 2 its layout; the styles give the layout a
        // module id was configured with.
        module.title = ((String[]) collector.title)[0];
        module.moduleId = ((int[]) collector.count)[0];
        module.layoutType = ((int[]) collector.total)[0];
        module.refreshKey = String.valueOf(module.moduleId);
        if (styles != null && styles.get(module.moduleId) instanceof Ranking) {
            module.refreshable = ((Ranking) styles.get(module.moduleId)).important;
        }
        return module;
    }

    /** The profile: UserInfoResponse field 1 is the user; the history list becomes the recent watch row. */
    public static app.model.AccountInfo parseUser(byte[] data, List history, SiteConfig config) {
        UserInfo[] holder = new UserInfo[]{null};
        new ProtoBuffer(data).parseFields(new ProtoFieldHandler(9, holder));
        UserInfo user = holder[0];
        if (user == null) {
            return app.model.AccountInfo.of(history);
        }
        String nickname = user.nickname.isEmpty() ? user.account : user.nickname;
        // A membership that has not expired shows as VIP.
        String membership = user.expireTime * 1000L > System.currentTimeMillis() ? "VIP" : "\u666e\u901a\u4f1a\u5458";
        String summary = "\u7b49\u7ea7 " + user.level + " \u00b7 \u79ef\u5206 " + user.points;
        return new app.model.AccountInfo(true, nickname, user.avatar, membership, summary, history,
                java.util.Arrays.asList("\u89c2\u770b\u5386\u53f2", "\u6211\u7684\u6536\u85cf", "\u8bbe\u7f6e"));
    }

    /** A parsed module page: the first item leads, the modules and items follow. */
    public static app.model.SourceInfo buildFeed(PlaybackLooper page) {
        List items = (List) page.looper;
        app.model.SearchItem primary = items.isEmpty() ? new app.model.SearchItem(0) : (app.model.SearchItem) items.get(0);
        app.model.SourceInfo feed = new app.model.SourceInfo(primary, (List) page.thread, items);
        // The page's title (field 3) is what BackKeyHandler matches to reuse the boot feed.
        feed.title = (String) page.lock;
        return feed;
    }

    /** The flat live list: one group per category that has channels. */
    public static ArrayList collectCategories(ArrayList categories) {
        ArrayList groups = new ArrayList();
        for (Object o : categories) {
            Category category = (Category) o;
            if (category.subItems != null && !category.subItems.isEmpty()) {
                groups.add(new app.model.LiveChannel2(category.name, category.subItems));
            }
        }
        return groups;
    }

    /** A play source: field 1 name, field 2 episodes (ProtoFieldHandler kind 18 each). */
    public static app.model.SourceEntry parseGroupList(byte[] data) {
        final String[] name = {""};
        final ArrayList episodes = new ArrayList();
        new ProtoBuffer(data).parseFields(new FieldVisitor() {
            @Override
            public void visitLongField(int fieldNum, long v) {
            }

            @Override
            public void visitIntField(int fieldNum, int v) {
            }

            @Override
            public void visitSkippedLong(int fieldNum, long v) {
            }

            @Override
            public void visitBytesField(byte[] bytes, int fieldNum) {
                if (fieldNum == 1) {
                    name[0] = ProtoBuffer.decodeUtf8(bytes);
                } else if (fieldNum == 2) {
                    Item item = new Item();
                    new ProtoBuffer(bytes).parseFields(new ProtoFieldHandler(18, item));
                    // A missing title falls back to the url, as in ProtoFieldHandler kind 17.
                    String title = item.title.isEmpty() ? item.imageUrl : item.title;
                    episodes.add(new app.model.EpisodeInfo(item.index, item.width, item.height, item.duration, title, item.subtitle));
                }
            }
        });
        return new app.model.SourceEntry(name[0], name[0], episodes);
    }

    /** A catalog or live section: field 1 id, 2 parent id, 3 name, 4-7 filter values. */
    public static SectionEntry parseTabList(byte[] data) {
        final SectionEntry section = new SectionEntry();
        new ProtoBuffer(data).parseFields(new FieldVisitor() {
            @Override
            public void visitLongField(int fieldNum, long v) {
                if (fieldNum == 1) {
                    section.id = (int) v;
                } else if (fieldNum == 2) {
                    section.parentId = (int) v;
                }
            }

            @Override
            public void visitIntField(int fieldNum, int v) {
            }

            @Override
            public void visitSkippedLong(int fieldNum, long v) {
            }

            @Override
            public void visitBytesField(byte[] bytes, int fieldNum) {
                if (fieldNum == 3) {
                    section.name = ProtoBuffer.decodeUtf8(bytes);
                } else if (fieldNum >= 4 && fieldNum <= 7) {
                    // 4 genre, 5 area, 6 year, 7 language, each repeated: the channel's filter rows.
                    ((List) (fieldNum == 4 ? section.genres : fieldNum == 5 ? section.areas : fieldNum == 6 ? section.years : section.languages)).add(ProtoBuffer.decodeUtf8(bytes));
                }
            }
        });
        return section;
    }

    /** A filter group led by an "all" choice; nothing is added for an empty value list. */
    public static void addTab(List filters, String title, List values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        ArrayList names = new ArrayList();
        ArrayList ids = new ArrayList();
        names.add("\u5168\u90e8");
        ids.add("");
        names.addAll(values);
        ids.addAll(values);
        filters.add(new model.FilterGroup(title, names, ids));
    }

    /** A header rule: field 1 URL parts (repeated), field 2 header entries (key/value messages). */
    public static FilterRules parseFilters(byte[] data) {
        final ArrayList patterns = new ArrayList();
        final java.util.LinkedHashMap headers = new java.util.LinkedHashMap();
        new ProtoBuffer(data).parseFields(new FieldVisitor() {
            @Override
            public void visitLongField(int fieldNum, long v) {
            }

            @Override
            public void visitIntField(int fieldNum, int v) {
            }

            @Override
            public void visitSkippedLong(int fieldNum, long v) {
            }

            @Override
            public void visitBytesField(byte[] bytes, int fieldNum) {
                if (fieldNum == 1) {
                    addNormalizedName(ProtoBuffer.decodeUtf8(bytes), patterns);
                } else if (fieldNum == 2) {
                    AbstractMap.SimpleImmutableEntry entry = parseEntry(bytes);
                    if (entry != null) {
                        headers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        });
        return new FilterRules(patterns, headers);
    }

    /**
     * A danmaku source: field 1 title, field 2 address, then how an array-shaped item is read:
     * field 3 text position, 4 colour position, 5 time position (absent: -1, the standard layout),
     * 6 leading elements to drop.
     */
    public static app.media.DanmakuSource parseStream(byte[] data) {
        final app.media.DanmakuSource source = new app.media.DanmakuSource();
        new ProtoBuffer(data).parseFields(new FieldVisitor() {
            @Override
            public void visitLongField(int fieldNum, long v) {
                if (fieldNum == 3) {
                    source.fromCharCount = (int) v;
                } else if (fieldNum == 4) {
                    source.maxCharCount = (int) v;
                } else if (fieldNum == 5) {
                    source.timeIndex = (int) v;
                } else if (fieldNum == 6) {
                    source.lineIndex = (int) v;
                }
            }

            @Override
            public void visitIntField(int fieldNum, int v) {
            }

            @Override
            public void visitSkippedLong(int fieldNum, long v) {
            }

            @Override
            public void visitBytesField(byte[] bytes, int fieldNum) {
                if (fieldNum == 1) {
                    source.title = ProtoBuffer.decodeUtf8(bytes);
                } else if (fieldNum == 2) {
                    source.name = ProtoBuffer.decodeUtf8(bytes);
                }
            }
        });
        return source;
    }
}
