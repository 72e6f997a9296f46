package filter;

import model.DanmakuItemData;

/**
 * Decides which danmaku a list keeps (PlayerModuleView.addFilteredItems). The load passes its
 * duplicate table (audio.table.SampleTable), which accepts each distinct item once.
 */
public interface DanmakuFilter {
    boolean accepts(DanmakuItemData item);
}
