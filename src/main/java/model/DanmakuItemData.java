package model;

import app.media.DanmakuSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One danmaku as loaded: text, colour, the second it belongs to, its gradient colour stops (tags),
 * its type (0 scrolling, 1 fixed at the bottom, 2 fixed at the top, as VodParser maps modes 4
 * and 5) and, for an entry of a danmaku list that names a source, that source. Immutable; the
 * other names are the same values as other callers read them (name is the text, value and color
 * the colour, category the second, subcategory the type, colors the tags, items the text: the
 * danmaku list (SampleTimeline 3) keeps a danmaku only when it has text).
 */
public final class DanmakuItemData {
    public final String text;
    public final String colorText;
    public final int timeSec;
    public final List<String> tags;
    public final int type;
    public final DanmakuSource source;
    public final String name;
    public final String color;
    public final String value;
    public final int category;
    public final int subcategory;
    public final List<String> colors;
    public final String items;

    public DanmakuItemData(String text, String colorText, int timeSec, List tags, int type, DanmakuSource source) {
        this.text = text == null ? "" : text;
        this.colorText = colorText == null ? "" : colorText;
        this.timeSec = timeSec;
        this.tags = tags == null ? Collections.<String>emptyList() : (List<String>) tags;
        this.type = type;
        this.source = source;
        this.name = this.text;
        this.color = this.colorText;
        this.value = this.colorText;
        this.category = timeSec;
        this.subcategory = type;
        this.colors = this.tags;
        this.items = this.text;
    }

    /** The values as trimmed strings, blank and null ones left out. */
    public static List<String> fromValues(List values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<String> result = new ArrayList<>(values.size());
        for (Object value : values) {
            if (value != null) {
                String text = value.toString().trim();
                if (!text.isEmpty()) {
                    result.add(text);
                }
            }
        }
        return Collections.unmodifiableList(result);
    }
}
