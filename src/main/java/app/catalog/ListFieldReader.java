/*
 * Handles the length-delimited fields of three message layouts, chosen by kind, and appends what
 * it parses to the two caller-supplied lists. Kind 0 turns each field-1 payload into a ranking
 * name in entries plus a RankItem in rankings. Kind 1 sends field 1 to entries and field 2 to
 * rankings as search results under fixed labels. Any other kind collects valid sections and
 * non-empty categories. The scalar callbacks ignore every field for all kinds.
 */
package app.catalog;

import java.util.ArrayList;
import media.ProtoBuffer;
import media.ProtoFieldHandler;

public final class ListFieldReader implements FieldVisitor {
   public final int kind;
   public final ArrayList entries;
   public final ArrayList rankings;

   public ListFieldReader(ArrayList entries, ArrayList rankings, int kind) {
      this.kind = kind;
      this.entries = entries;
      this.rankings = rankings;
   }

   private final void skipIntA(int field, int value) {
   }

   private final void skipIntB(int field, int value) {
   }

   private final void skipIntC(int field, int value) {
   }

   private final void skipLongA(int field, long value) {
   }

   private final void skipLongB(int field, long value) {
   }

   private final void skipLongC(int field, long value) {
   }

   private final void skipLongD(int field, long value) {
   }

   private final void skipLongE(int field, long value) {
   }

   private final void skipLongF(int field, long value) {
   }

   @Override
   public final void visitLongField(int field, long value) {
      switch(this.kind) {
      case 0:
         return;
      case 1:
         return;
      default:
      }
   }

   @Override
   public final void visitIntField(int field, int value) {
      switch(this.kind) {
      case 0:
         return;
      case 1:
         return;
      default:
      }
   }

   @Override
   public final void visitSkippedLong(int field, long value) {
      switch(this.kind) {
      case 0:
         return;
      case 1:
         return;
      default:
      }
   }

   @Override
   public final void visitBytesField(byte[] data, int field) {
      int kind = this.kind;
      ArrayList rankings = this.rankings;
      ArrayList entries = this.entries;
      switch(kind) {
      case 0:
         if (field == 1) {
            EntryCollector collector = new EntryCollector();
            String caption = "";
            collector.title = "";
            collector.subtitle = "";
            collector.altSubtitle = "";
            collector.fallbackTitle = "";
            ArrayList items = new ArrayList();
            collector.items = items;
            (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(19, collector));
            // An empty title is replaced by the fallback title before the name is chosen.
            if (((String) collector.title).isEmpty()) {
               collector.title = (String) collector.fallbackTitle;
            }

            // The name is taken from the title, then the fallback, then the subtitle, then "排行榜".
            // For example, with title and fallback empty and subtitle "热门", the name becomes "热门".
            // The caption then cannot reuse the subtitle, so altSubtitle is used if it is set.
            String name;
            if (!((String) collector.title).isEmpty()) {
               name = (String) collector.title;
            } else if (!((String) collector.fallbackTitle).isEmpty()) {
               name = (String) collector.fallbackTitle;
            } else if (!((String) collector.subtitle).isEmpty()) {
               name = (String) collector.subtitle;
            } else {
               name = "排行榜";
            }

            if (!((String) collector.subtitle).isEmpty() && !((String) collector.subtitle).equals(name)) {
               caption = (String) collector.subtitle;
            } else if (!((String) collector.altSubtitle).isEmpty()) {
               caption = (String) collector.altSubtitle;
            }

            if (!name.isEmpty()) {
               entries.add(name);
            }

            // A RankItem is added for every field-1 payload, even when items stays empty.
            rankings.add(new models.RankItem(name, caption, items));
         }
         break;
      case 1:
         if (field == 1) {
            entries.add(MessageParser.parseSearchResult("全球热播榜", data));
         } else if (field == 2) {
            rankings.add(MessageParser.parseSearchResult("新片榜", data));
         }
         break;
      default:
         if (field == 1) {
            SectionEntry section = MessageParser.parseTabList(data);
            // Sections without a positive id or with an empty name are dropped.
            if (section.id > 0 && !section.name.isEmpty()) {
               entries.add(section);
            }
         } else if (field == 2) {
            // The holder starts as null, so a payload that leaves it unfilled yields no category;
            // categories without sub-items are skipped as well.
            Category[] holder = new Category[]{(Category) null};
            (new ProtoBuffer(data)).parseFields(new ProtoFieldHandler(23, holder));
            Category category = holder[0];
            if (category != null && !category.subItems.isEmpty()) {
               rankings.add(category);
            }
         }
      }
   }
}
