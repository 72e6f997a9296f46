/*
 * Holds the accumulated search items, the paging flags and the start of the visible window.
 * appendPage merges each fetched SearchResult into items and updates query, isQueryPrefix,
 * pageSize and hasMore. updateWindowStart moves windowStart so a selected position stays inside a
 * 24-item slice of items.
 */
package app.keypad;

import app.model.SearchItem;
import app.model.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

// 搜索结果的分页与显示窗口状态
public final class PageState {
    public final ArrayList items = new ArrayList<>();
    public int selectedIndex;
    public int pageSize;
    public int windowStart;
    public boolean isQueryPrefix;
    public boolean hasMore;
    public String query;
    public boolean loading;

    /**
     * Starts with hasMore true, pageSize 1 and selectedIndex -1.
     */
    public PageState() {
        query = "";
        pageSize = 1;
        hasMore = true;
        isQueryPrefix = false;
        selectedIndex = -1;
    }

    public final void appendPage(SearchResult result, int requestedPage) {
        // A null result only clears hasMore; items and query stay as they were.
        if (result == null) {
            hasMore = false;
            return;
        }
        String previousKeyword = query;
        // Page 1 or lower replaces the list and resets the window; later pages append.
        if (requestedPage <= 1) {
            items.clear();
            windowStart = 0;
        }
        boolean resultHasKeyword = result.hasKeyword;
        // Without a query in the result the previous query is kept, while isQueryPrefix still
        // follows the result.
        query = resultHasKeyword ? result.keyword : previousKeyword;
        isQueryPrefix = resultHasKeyword;
        // 按 id 去重追加
        Set seenIds = new LinkedHashSet<>();
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            Object next = itemIterator.next();
            seenIds.add(((SearchItem) next).id);
        }
        Iterator resultIterator = result.items.iterator();
        while (resultIterator.hasNext()) {
            SearchItem item = (SearchItem) resultIterator.next();
            // Keeps the first item seen for each id, in order, so repeats within one result are
            // also dropped.
            if (seenIds.add(item.id)) {
                items.add(item);
            }
        }
        // Ends one past the requested page: 0 or 1 gives 2, and 3 gives 4.
        pageSize = Math.max(1, requestedPage) + 1;
        int total = result.total;
        // More pages exist only when total, page and page size are all positive. Total 50 at page
        // 2 of size 20 gives 40 < 50, so true; page 3 gives 60, so false.
        boolean hasLimit = total > 0 && result.page > 0 && result.pageSize > 0;
        boolean morePages = hasLimit && total > (result.page * result.pageSize);
        hasMore = morePages;
    }

    // 选中位置移出 24 项窗口时，按 6 项对齐移动窗口起点
    public final boolean updateWindowStart(int selectedPos) {
        if (items.size() <= 24) {
            windowStart = 0;
            return false;
        }
        int targetSelected = Math.max(0, Math.min(selectedPos, items.size() - 1));
        int currentStart = Math.max(0, Math.min(windowStart, items.size() - 1));
        int windowEnd = Math.min(items.size(), currentStart + 24);
        if (targetSelected >= currentStart && targetSelected < windowEnd) {
            return false;
        }
        // Example: 60 items, windowStart 0 and selectedPos 30 give desiredStart 7 and
        // maxStartAligned 36, aligned down to 6. Since 30 is not below 6 + 24, the start steps to
        // 12, and the window 12-35 holds 30.
        int desiredStart = targetSelected <= currentStart ? targetSelected : targetSelected - 23;
        int alignUnit = Math.max(1, 6);
        int maxStartAligned = (Math.max(0, items.size() - 24) / alignUnit) * alignUnit;
        int alignedStart = (Math.max(0, Math.min(desiredStart, maxStartAligned)) / alignUnit) * alignUnit;
        if (targetSelected >= alignedStart + 24) {
            alignedStart = Math.min(maxStartAligned, alignedStart + alignUnit);
        }
        if (alignedStart == windowStart) {
            return false;
        }
        windowStart = alignedStart;
        return true;
    }
}
