/*
 * Holds a site's configuration as read-only values normalised from raw parse results. The
 * constructor cleans each input on its own. Map keys are passed through normalizeKey or trimmed,
 * entries with blank keys or empty values are dropped, nulls become empty strings or defaults, and
 * most results are wrapped in unmodifiable collections. findFilters answers filter lookups, first
 * from the category rules that match a query and otherwise from the normalised sub-filter map.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SiteConfig {
  public final String title;
  public final String displayTitle;

  public final List sortOptions;

  public final Map extraParams;

  public final app.model.SourceInfo pageInfo;

  public final List hosts;

  public final Map groupValues;

  public final Map labels;

  public final Map flags;

  public final Map subFilters;

  public final List categories;

  public final List regions;

  public final Map idNames;

  public final List years;

  public final List pages;

  public final List languages;

  public final boolean enabled;

  public final AppSettings authInfo;

  public final int pageSize;
  public final int startPage;

  public final ChannelEntry primaryCover;
  public final ChannelEntry secondaryCover;

  public final Map filterGroups;

  public SiteConfig(LinkedHashMap params, String title, ArrayList sortOptions, LinkedHashMap extraParams, LinkedHashMap otherParams, app.model.SourceInfo pageInfo, List hosts, Map groupValues, LinkedHashMap labels, LinkedHashMap flags, LinkedHashMap subFilters, ArrayList categories, ArrayList regions, ArrayList notices, ArrayList years, ArrayList pages, ArrayList languages, boolean enabled, String displayTitle, AppSettings authInfo, int pageSize, int startPage, ChannelEntry primaryCover, ChannelEntry secondaryCover, ArrayList parseStates, LinkedHashMap filterGroups) {
      Collections.unmodifiableMap(new LinkedHashMap(params));
      Map groups;
      // Keys are trimmed and lower-cased, entries with a blank key or a null or empty list are
      // dropped, and each kept list is copied. When keys collide after normalisation, such as "
      // Drama" and "drama", the entry keeps the first position and takes the later list.
      if (filterGroups.isEmpty()) {
         groups = Collections.EMPTY_MAP;
      } else {
         Map collected = new LinkedHashMap();
         Iterator groupIterator = filterGroups.entrySet().iterator();

         while (groupIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) groupIterator.next();
            String key = normalizeKey((String) entry.getKey());
            List values = (List) entry.getValue();
            if (!key.isEmpty() && values != null && !values.isEmpty()) {
               collected.put(key, Collections.unmodifiableList(new ArrayList(values)));
            }
         }

         groups = Collections.unmodifiableMap(collected);
      }

      this.filterGroups = groups;
      String titleValue;
      // A null title becomes empty; unlike displayTitle, it is not trimmed.
      if (title == null) {
         titleValue = "";
      } else {
         titleValue = title;
      }

      this.title = titleValue;
      // These wrappers are read-only views over the caller's lists, so later changes to those
      // lists show through; extraParams is copied first.
      this.sortOptions = Collections.unmodifiableList(sortOptions);
      this.extraParams = Collections.unmodifiableMap(new LinkedHashMap(extraParams));
      Collections.unmodifiableMap(new LinkedHashMap(otherParams));
      this.pageInfo = pageInfo;
      this.hosts = Collections.unmodifiableList(hosts);

      Map trimmedGroups;
      // Of the map arguments, only groupValues may be null here; the others are dereferenced
      // directly. Keys are trimmed but not lower-cased, and each value list is wrapped without
      // being copied.
      if (groupValues != null && !groupValues.isEmpty()) {
         Map collected = new LinkedHashMap();
         Iterator valueIterator = groupValues.entrySet().iterator();

         while (valueIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) valueIterator.next();
            String key;
            if (entry.getKey() == null) {
               key = "";
            } else {
               key = ((String) entry.getKey()).trim();
            }

            if (!key.isEmpty()) {
               collected.put(key, Collections.unmodifiableList((List) entry.getValue()));
            }
         }

         trimmedGroups = Collections.unmodifiableMap(collected);
      } else {
         trimmedGroups = Collections.EMPTY_MAP;
      }

      this.groupValues = trimmedGroups;

      Map labelMap;
      // A label survives only when both its normalised key and its trimmed value are non-empty; a
      // null value counts as empty.
      if (labels.isEmpty()) {
         labelMap = Collections.EMPTY_MAP;
      } else {
         Map collected = new LinkedHashMap();
         Iterator labelIterator = labels.entrySet().iterator();

         while (labelIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) labelIterator.next();
            String key = normalizeKey((String) entry.getKey());
            String value;
            if (entry.getValue() == null) {
               value = "";
            } else {
               value = ((String) entry.getValue()).trim();
            }

            if (!key.isEmpty() && !value.isEmpty()) {
               collected.put(key, value);
            }
         }

         labelMap = Collections.unmodifiableMap(collected);
      }

      this.labels = labelMap;

      Map flagMap;
      if (flags.isEmpty()) {
         flagMap = Collections.EMPTY_MAP;
      } else {
         Map collected = new LinkedHashMap();
         Iterator flagIterator = flags.entrySet().iterator();

         while (flagIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) flagIterator.next();
            String key = normalizeKey((String) entry.getKey());
            // Flags with a null value are dropped rather than given a default.
            if (!key.isEmpty() && entry.getValue() != null) {
               collected.put(key, (Boolean) entry.getValue());
            }
         }

         flagMap = Collections.unmodifiableMap(collected);
      }

      this.flags = flagMap;

      Map subFilterMap;
      if (subFilters.isEmpty()) {
         subFilterMap = Collections.EMPTY_MAP;
      } else {
         Map collected = new LinkedHashMap();
         Iterator subFilterIterator = subFilters.entrySet().iterator();

         while (subFilterIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) subFilterIterator.next();
            String key = normalizeKey((String) entry.getKey());
            // A null sub-filter map is stored as an empty map; other maps are copied, so later
            // changes to the caller's map do not reach this config.
            if (!key.isEmpty()) {
               Map values;
               if (entry.getValue() == null) {
                  values = Collections.EMPTY_MAP;
               } else {
                  values = new LinkedHashMap((Map) entry.getValue());
               }

               collected.put(key, Collections.unmodifiableMap(values));
            }
         }

         subFilterMap = Collections.unmodifiableMap(collected);
      }

      this.subFilters = subFilterMap;
      this.categories = Collections.unmodifiableList(categories);
      this.regions = Collections.unmodifiableList(regions);

      Map names;
      // Notices become a count-to-text map. Entries that are null, have a count of zero or below,
      // or have blank text are skipped. A repeated count keeps the later text; for example, (5,
      // "a") then (5, "b") gives 5→"b".
      if (notices.isEmpty()) {
         names = Collections.EMPTY_MAP;
      } else {
         Map collected = new LinkedHashMap();
         Iterator noticeIterator = notices.iterator();

         while (noticeIterator.hasNext()) {
            Notice notice = (Notice) noticeIterator.next();
            if (notice != null) {
               String text = notice.text;
               int count = notice.count;
               if (count > 0 && !text.isEmpty()) {
                  collected.put(count, text);
               }
            }
         }

         names = Collections.unmodifiableMap(collected);
      }

      this.idNames = names;
      this.years = trimNonEmpty(years);
      List validPages;
      // Only non-null pages whose isValid returns true are kept.
      if (pages.isEmpty()) {
         validPages = Collections.EMPTY_LIST;
      } else {
         ArrayList collected = new ArrayList();
         Iterator pageIterator = pages.iterator();

         while (pageIterator.hasNext()) {
            app.media.DanmakuSource source = (app.media.DanmakuSource) pageIterator.next();
            if (source != null && source.isValid()) {
               collected.add(source);
            }
         }

         if (collected.isEmpty()) {
            validPages = Collections.EMPTY_LIST;
         } else {
            validPages = Collections.unmodifiableList(collected);
         }
      }

      this.pages = validPages;
      this.languages = trimNonEmpty(languages);
      this.enabled = enabled;
      String displayValue;
      if (displayTitle == null) {
         displayValue = "";
      } else {
         displayValue = displayTitle.trim();
      }

      this.displayTitle = displayValue;
      AppSettings settings;
      // Without auth info, a fixed default is used: every flag is false except muted, and a
      // placeholder message fills the last text field.
      if (authInfo == null) {
         settings = new AppSettings(false, false, false, true, false, false, "", "", "", "TV 授权登录暂不可用");
      } else {
         settings = authInfo;
      }

      this.authInfo = settings;
      // A negative value falls back to 11 for the page size and 1 for the start page, while zero
      // is kept; for example, pageSize -1 gives 11 and 0 gives 0.
      int size = 11;
      if (pageSize >= 0) {
         size = pageSize;
      }

      this.pageSize = size;
      size = 1;
      if (startPage >= 0) {
         size = startPage;
      }

      this.startPage = size;
      this.primaryCover = primaryCover;
      this.secondaryCover = secondaryCover;
      if (!parseStates.isEmpty()) {
         ArrayList states = new ArrayList();
         Iterator stateIterator = parseStates.iterator();

         while (stateIterator.hasNext()) {
            ParseState state = (ParseState) stateIterator.next();
            if (state != null) {
               states.add(state);
            }
         }

         if (!states.isEmpty()) {
            Collections.unmodifiableList(states);
         }
      }
   }

   /**
    * Trims each string and drops null or blank ones, returning the shared empty list when nothing
    * is left; for example, " 2023 ", null, "" becomes "2023". A non-String element throws
    * ClassCastException.
    */
   public static List trimNonEmpty(ArrayList values) {
      if (values.isEmpty()) {
         return Collections.EMPTY_LIST;
      } else {
         ArrayList trimmed = new ArrayList();
         Iterator iterator = values.iterator();

         while (iterator.hasNext()) {
            String value = (String) iterator.next();
            String text;
            if (value == null) {
               text = "";
            } else {
               text = value.trim();
            }

            if (!text.isEmpty()) {
               trimmed.add(text);
            }
         }

         if (trimmed.isEmpty()) {
            return Collections.EMPTY_LIST;
         }

         return Collections.unmodifiableList(trimmed);
      }
   }

   /**
    * Maps null to empty and otherwise trims and lower-cases using the default locale; for example,
    * " Genre " becomes "genre". findFilters relies on this to match the keys stored by the
    * constructor.
    */
   public static String normalizeKey(String key) {
      if (key == null) {
         key = "";
      } else {
         key = key.trim().toLowerCase();
      }

      return key;
   }

   /**
    * A non-blank query returns the aliases of the first category whose matches accepts it, so
    * category order decides ties. Otherwise, or when no category matches, the sub-filters stored
    * under the normalised key are returned, or an empty map if there are none.
    */
   public final Map findFilters(String query, String key) {
      if (query != null && !query.trim().isEmpty()) {
         Iterator iterator = this.categories.iterator();

         while (iterator.hasNext()) {
            FilterRules rules = (FilterRules) iterator.next();
            if (rules.matches(query)) {
               return rules.aliases;
            }
         }
      }

      Map filters = (Map) this.subFilters.get(normalizeKey(key));
      if (filters == null) {
         filters = Collections.EMPTY_MAP;
      }

      return filters;
   }
}
