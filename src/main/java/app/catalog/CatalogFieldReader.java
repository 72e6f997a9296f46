/*
 * Decodes the length-delimited top-level fields of a catalog message and dispatches each payload
 * on its field number. A payload is either parsed again by a dedicated handler over a new
 * ProtoBuffer or passed to a MessageParser helper. Results leave only through the lists, maps and
 * one-element arrays given to the constructor, so the caller creates those, runs the parse, then
 * reads them. List fields gain one entry per message, while array slots hold the last value
 * written. Field 32 reads the id maps that field-31 messages fill, so the order of those fields in
 * the input matters.
 */
package app.catalog;

import app.ui.CachedBitmap;
import audio.frame.StringFieldHandler;
import danmaku.DanmakuLoadResult;
import focus.FocusRequest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import media.ProtoBuffer;
import media.ProtoFieldHandler;

public final class CatalogFieldReader implements FieldVisitor {
   public final ArrayList entries;
   /**
    * A one-element slot the caller reads after parsing; it is written only when a field-1 message
    * carries visible options, and otherwise keeps whatever it held before.
    */
   public final RequestOptions[] cover;
   public final ArrayList items;
   public final FocusRequest[] hostList;
   public final ArrayList chapters;
   public final ArrayList clips;
   /**
    * Keyed by parser id; only ids above zero are stored.
    */
   public final LinkedHashMap sources;
   public final ArrayList results;
   public final ArrayList lineups;
   public final ArrayList links;
   public final List[] groupedLists;
   public final Map[] groupedMaps;
   public final ChannelEntry[] primaryBanners;
   public final ChannelEntry[] secondaryBanners;
   public final String[] notices;
   public final ArrayList notes;
   /**
    * Filled by field-31 messages and passed to the field-32 parse in the same run.
    */
   public final LinkedHashMap idToName;
   public final LinkedHashMap idToStyle;
   public final app.model.SourceInfo[] pageInfos;
   public final AppSettings[] authInfos;
   public final ArrayList extras;

   public CatalogFieldReader(ArrayList entries, RequestOptions[] cover, ArrayList items, FocusRequest[] hostList, ArrayList chapters, ArrayList clips, LinkedHashMap sources, ArrayList results, ArrayList lineups, ArrayList links, List[] groupedLists, Map[] groupedMaps, ChannelEntry[] primaryBanners, ChannelEntry[] secondaryBanners, String[] notices, ArrayList notes, LinkedHashMap idToName, LinkedHashMap idToStyle, app.model.SourceInfo[] pageInfos, AppSettings[] authInfos, ArrayList extras) {
      this.entries = entries;
      this.cover = cover;
      this.items = items;
      this.hostList = hostList;
      this.chapters = chapters;
      this.clips = clips;
      this.sources = sources;
      this.results = results;
      this.lineups = lineups;
      this.links = links;
      this.groupedLists = groupedLists;
      this.groupedMaps = groupedMaps;
      this.primaryBanners = primaryBanners;
      this.secondaryBanners = secondaryBanners;
      this.notices = notices;
      this.notes = notes;
      this.idToName = idToName;
      this.idToStyle = idToStyle;
      this.pageInfos = pageInfos;
      this.authInfos = authInfos;
      this.extras = extras;
   }

   /**
    * Scalar fields carry nothing this reader keeps, so these three callbacks do nothing.
    */
   @Override
   public final void visitLongField(int field, long value) {
   }

   @Override
   public final void visitIntField(int field, int value) {
   }

   @Override
   public final void visitSkippedLong(int field, long value) {
   }

   @Override
   public final void visitBytesField(byte[] data, int field) {
      // A field-1 payload is parsed three times from the start, once per handler, and each pass
      // pulls a different part out of the same bytes: entries, site options with items, and a host
      // request.
      if (field == 1) {
         List empty = Collections.EMPTY_LIST;
         List[] lists = new List[]{empty};
         (new ProtoBuffer(data)).parseFields(new DanmakuEngine(lists, 0));
         List parsedEntries = lists[0];
         // An empty parse leaves the entries list as it was, so a later field-1 message without
         // entries does not wipe out earlier ones.
         if (!parsedEntries.isEmpty()) {
            this.entries.clear();
            this.entries.addAll(parsedEntries);
         }

         RequestOptions defaultOptions = new RequestOptions("", false, false);
         CachedBitmap[] pairs = new CachedBitmap[]{new CachedBitmap(defaultOptions, empty)};
         (new ProtoBuffer(data)).parseFields(new SiteConfigHandler(pairs, 0));
         CachedBitmap pair = pairs[0];
         RequestOptions options = (RequestOptions) pair.options;
         List parsedItems = (List) pair.list;
         // Options are published only when visible; otherwise cover[0] keeps its previous value.
         if (options.visible) {
            this.cover[0] = options;
         }

         // As with entries, items is replaced only when the parse produced at least one item.
         if (!parsedItems.isEmpty()) {
            this.items.clear();
            this.items.addAll(parsedItems);
         }

         // The slot starts as FocusRequest(11, 1) and hostList[0] is written unconditionally, so
         // that preset is what the caller sees when parsing leaves the slot unchanged.
         FocusRequest[] requests = new FocusRequest[]{new FocusRequest(11, 1)};
         (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(13, requests));
         FocusRequest request = requests[0];
         this.hostList[0] = request;
      } else if (field == 4) {
         // Strings and collections start empty so that fields absent from the payload are not
         // null; every field-4 message adds exactly one chapter.
         BootEntry chapter = new BootEntry();
         chapter.normalizedServerName = "";
         chapter.hint = "";
         chapter.channelDigest = "";
         chapter.aliases = new ArrayList();
         chapter.extras = new LinkedHashMap();
         (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(29, chapter));
         this.chapters.add(chapter);
      } else if (field == 6) {
         catalog.SeasonInfo task = new catalog.SeasonInfo();
         (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(12, task));
         ParseState state = new ParseState();
         this.clips.add(state);
      } else if (field == 7) {
         ParserConfig parser = new ParserConfig();
         parser.name = "";
         parser.url = "";
         parser.hosts = new ArrayList();
         parser.tags = new ArrayList();
         parser.params = new LinkedHashMap();
         parser.template = "";
         parser.enabled = true;
         (new ProtoBuffer(data)).parseFields(new PlayerBridge(0, parser));
         // Only ids above zero are kept. A repeated id replaces the earlier parser but, because
         // LinkedHashMap keeps insertion order, stays at the first one's position. For ids 3, 0, 3
         // the map ends with one entry, key 3, holding the second parser.
         int id = parser.id;
         if (id > 0) {
            this.sources.put(id, parser);
         }
      } else if (field == 8) {
         app.media.DanmakuSource source = MessageParser.parseStream(data);
         // Sources that fail isValid are dropped.
         if (source.isValid()) {
            this.results.add(source);
         }
      } else if (field == 10) {
         int[] counts = new int[]{0};
         String[] texts = new String[]{""};
         (new ProtoBuffer(data)).parseFields(new CachedBitmap(counts, texts, 10));
         int count = counts[0];
         Notice notice = new Notice(texts[0], count);
         // Count and text default to 0 and empty, so a payload lacking either adds nothing; for
         // example, count 2 with empty text is dropped.
         if (count > 0 && !notice.text.isEmpty()) {
            this.lineups.add(notice);
         }
      } else if (field == 11) {
         DanmakuLoadResult result = new DanmakuLoadResult();
         result.type = "";
         result.name = "";
         (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(25, result));
         // The display name falls back to the type when the name is empty, and no link is made
         // when both are empty.
         String name;
         if (!((String) result.name).isEmpty()) {
            name = (String) result.name;
         } else {
            name = (String) result.type;
         }

         app.model.CategoryEntry link = null;
         if (!name.isEmpty()) {
            int id = result.id;
            // Example: an empty name with type "LIVE" gives the name "LIVE" and live set to true,
            // since the comparison ignores case.
            boolean live = "live".equalsIgnoreCase((String) result.type);
            link = new app.model.CategoryEntry(id, name, live);
         }

         if (link != null) {
            this.links.add(link);
         }
      } else if (field == 12) {
         // Builds a filter set for each top-level section from the sections and sort pairs parsed
         // out of the payload. groupedLists[0] gets the first channel's filters, and
         // groupedMaps[0] maps every channel id string to that channel's filters. With no
         // sections, or no top-level section, both slots get empty collections.
         ArrayList sections = new ArrayList();
         LinkedHashMap sortOrders = new LinkedHashMap();
         (new ProtoBuffer(data)).parseFields(new DanmakuView(sections, sortOrders, 0));
         CachedBitmap grouped;
         if (sections.isEmpty()) {
            grouped = new CachedBitmap((List) Collections.EMPTY_LIST, Collections.EMPTY_MAP, 12, false);
         } else {
            ArrayList channelNames = new ArrayList();
            ArrayList channelIds = new ArrayList();
            Iterator sectionIterator = sections.iterator();

            while (sectionIterator.hasNext()) {
               SectionEntry section = (SectionEntry) sectionIterator.next();
               // A parentId of zero or below marks a top-level channel; these names and ids form
               // the channel choice that every channel shares.
               if (section.parentId <= 0) {
                  channelNames.add(section.name);
                  channelIds.add(String.valueOf(section.id));
               }
            }

            if (channelNames.isEmpty()) {
               grouped = new CachedBitmap((List) Collections.EMPTY_LIST, Collections.EMPTY_MAP, 12, false);
            } else {
               LinkedHashMap filtersByChannel = new LinkedHashMap();
               Iterator channelIterator = sections.iterator();

               while (channelIterator.hasNext()) {
                  SectionEntry channel = (SectionEntry) channelIterator.next();
                  if (channel.parentId <= 0) {
                     String channelId = String.valueOf(channel.id);
                     ArrayList filters = new ArrayList();
                     // Each channel's groups start with the same full channel list.
                     filters.add(new model.FilterGroup("频道", channelNames, channelIds));
                     ArrayList typeNames = new ArrayList();
                     ArrayList typeIds = new ArrayList();
                     Iterator childIterator = sections.iterator();

                     while (childIterator.hasNext()) {
                        SectionEntry child = (SectionEntry) childIterator.next();
                        // Only direct children are collected. The section list is scanned once per
                        // channel, so the work grows with the square of its size.
                        if (child.parentId == channel.id) {
                           typeNames.add(child.name);
                           typeIds.add(String.valueOf(child.id));
                        }
                     }

                     // The type group is added only when the channel has children, and it is led
                     // by "全部" with an empty id; for example, children 6 and 7 give the ids "",
                     // "6", "7".
                     if (!typeNames.isEmpty()) {
                        ArrayList allNames = new ArrayList();
                        ArrayList allIds = new ArrayList();
                        allNames.add("全部");
                        allIds.add("");
                        allNames.addAll(typeNames);
                        allIds.addAll(typeIds);
                        filters.add(new model.FilterGroup("类型", allNames, allIds));
                     }

                     MessageParser.addTab(filters, "剧情", channel.genres);
                     MessageParser.addTab(filters, "地区", channel.areas);
                     MessageParser.addTab(filters, "年份", channel.years);
                     MessageParser.addTab(filters, "语言", channel.languages);
                     ArrayList sortNames = new ArrayList();
                     ArrayList sortValues = new ArrayList();
                     Iterator sortIterator = sortOrders.entrySet().iterator();

                     while (sortIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) sortIterator.next();
                        String key = ((String) entry.getKey()).trim();
                        String value = ((String) entry.getValue()).trim();
                        // Pairs with a blank side after trimming are skipped. By the test below,
                        // "最新"→"time" is kept as given, "vod_score"→"高分" is swapped so that
                        // "vod_score" becomes the value, and when both sides look like field names
                        // the pair is kept as given.
                        if (!key.isEmpty() && !value.isEmpty()) {
                           // Either side may hold the sort value; the one that looks like a field name is used as the value
                           if (!key.contains("_") && !"time".equals(key) && !key.startsWith("vod") || value.contains("_") || "time".equals(value) || value.startsWith("vod")) {
                              sortNames.add(key);
                              sortValues.add(value);
                           } else {
                              sortNames.add(value);
                              sortValues.add(key);
                           }
                        }
                     }

                     // The six built-in sort choices apply only when the payload supplied no
                     // usable pair.
                     if (sortNames.isEmpty()) {
                        sortNames.add("最新");
                        sortValues.add("time");
                        sortNames.add("高分");
                        sortValues.add("vod_score");
                        sortNames.add("最热");
                        sortValues.add("vod_hits");
                        sortNames.add("日热度");
                        sortValues.add("vod_hits_day");
                        sortNames.add("周热度");
                        sortValues.add("vod_hits_week");
                        sortNames.add("月热度");
                        sortValues.add("vod_hits_month");
                     }

                     filters.add(new model.FilterGroup("排序", sortNames, sortValues));
                     // A repeated channel id replaces the earlier filters but keeps its original
                     // position in the map.
                     filtersByChannel.put(channelId, filters);
                  }
               }

               // The first-inserted channel, which is the first top-level section in payload
               // order, supplies the default filters.
               List firstFilters;
               if (filtersByChannel.isEmpty()) {
                  firstFilters = (List) Collections.EMPTY_LIST;
               } else {
                  firstFilters = (List) filtersByChannel.values().iterator().next();
               }

               grouped = new CachedBitmap(firstFilters, filtersByChannel, 12, false);
            }
         }

         List groupedList = (List) grouped.list;
         this.groupedLists[0] = groupedList;
         Map groupedMap = (Map) grouped.options;
         this.groupedMaps[0] = groupedMap;
      } else if (field == 15) {
         // Each banner slot keeps only the last field-15 or field-16 message.
         this.primaryBanners[0] = MessageParser.parseDetail(data);
      } else if (field == 16) {
         this.secondaryBanners[0] = MessageParser.parseDetail(data);
      } else if (field == 19) {
         // Text defaults to empty and notices[0] is always overwritten, so a field-19 message
         // without text can clear an earlier notice.
         String[] texts = new String[]{""};
         (new ProtoBuffer(data)).parseFields(new StringFieldHandler(texts, 4));
         String notice = texts[0];
         this.notices[0] = notice;
      } else if (field == 24) {
         this.notes.add(MessageParser.parseFilters(data));
      } else {
         // Fields 31, 32, 37 and 38 are handled here; any other field number falls through and is
         // ignored.
         LinkedHashMap styles = this.idToStyle;
         LinkedHashMap names = this.idToName;
         if (field == 31) {
            config.Request request = new config.Request();
            request.name = "";
            // The limit starts at Integer.MAX_VALUE, so a payload without a limit stores that
            // value in its Ranking. Ids of zero or below are dropped, and a blank name records
            // only the style.
            request.limit = Integer.MAX_VALUE;
            request.label = "";
            (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(27, request));
            if (request.id > 0) {
               if (!request.name.isEmpty()) {
                  names.put(request.id, request.name);
               }

               Integer id = request.id;
               styles.put(id, new Ranking(request.limit, request.label, request.important));
            }
         } else if (field == 32) {
            // parseFeed receives the id maps as filled so far, so field-31 entries that come after
            // this message are not in them at call time; pageInfos[0] keeps the last field-32
            // result.
            app.model.SourceInfo pageInfo = MessageParser.buildFeed(MessageParser.parseFeed(data, names, styles));
            this.pageInfos[0] = pageInfo;
         } else if (field == 37) {
            VodDetailResult detail = new VodDetailResult();
            detail.title = "";
            detail.subtitle = "";
            detail.link = "";
            detail.icon = "";
            (new ProtoBuffer(data)).parseFields(new ImageLayoutListener(detail, 0));
            // Absent flags take defaults: cover is off and muted is on unless the payload sets
            // them. For example, a payload with neither flag gives cover false and muted true.
            boolean cover;
            if (detail.hasCover) {
               cover = detail.coverValue;
            } else {
               cover = false;
            }

            boolean muted;
            if (detail.hasMuted) {
               muted = detail.mutedValue;
            } else {
               muted = true;
            }

            boolean showTitle = detail.showTitle;
            boolean autoPlay = detail.autoPlay;
            boolean loop = detail.loop;
            boolean hidden = detail.hidden;
            String title = detail.title;
            String subtitle = detail.subtitle;
            String link = detail.link;
            String icon = detail.icon;
            AppSettings settings = new AppSettings(cover, showTitle, autoPlay, muted, loop, hidden, title, subtitle, link, icon);
            this.authInfos[0] = settings;
         } else if (field == 38) {
            this.extras.add(MessageParser.parseFilters(data));
         }
      }
   }
}
