package filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import model.DanmakuItemData;

/** Drops danmaku whose text contains a blocked word (ignoring case). */
public final class DanmakuFilter {
    public final List<String> blockedWords = new ArrayList<>();

    public final boolean accepts(DanmakuItemData item) {
        String text = item.text == null ? "" : item.text.toLowerCase(Locale.ROOT);
        for (String word : blockedWords) {
            if (word != null && !word.isEmpty() && text.contains(word.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }
}
