/*
 * Holds the search items loaded page by page for one category, plus a sliding window of up to 48
 * of them that the grid shows. applyPage appends pages, dropping repeated ids, and advance moves
 * the window start. After either, updateFocusIndex turns the absolute pendingIndex back into
 * focusedIndex within the window. hasMore and loading decide whether more pages may be fetched.
 */
package app.focus;

import model.CategoryKey;
import app.model.CategoryResult;
import app.model.SearchItem;
import app.core.CodecFormat;
import state.PageSnapshot;
import util.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PageWindow {
    public Object loader;
    public final Object items;
    public int nextPage = 1;
    /**
     * Absolute index in items where the window starts; advance copies it into committedOffset.
     */
    public int offset;
    public int committedOffset;
    public int totalCount = -1;
    public int markedIndex = -1;
    /**
     * Position within the current window, or -1; updateFocusIndex derives it from pendingIndex.
     */
    public int focusedIndex = -1;
    /**
     * Absolute position of the target in items, or -1.
     */
    public int pendingIndex = -1;
    public boolean hasTarget;
    public boolean hasMore = true;
    public boolean loading;

    public PageWindow(CategoryKey categoryKey) {
        items = new ArrayList();
        this.reset(categoryKey);
    }

    public PageWindow(CodecFormat codecFormat, int nextPage, int offset, int committedOffset, int totalCount, int markedIndex, int focusedIndex, int pendingIndex, ItemList itemList, boolean hasTarget, boolean hasMore, boolean loading) {
        loader = codecFormat;
        this.nextPage = nextPage;
        this.offset = offset;
        this.committedOffset = committedOffset;
        this.totalCount = totalCount;
        this.markedIndex = markedIndex;
        this.focusedIndex = focusedIndex;
        this.pendingIndex = pendingIndex;
        items = itemList;
        this.hasTarget = hasTarget;
        this.hasMore = hasMore;
        this.loading = loading;
    }

    public void applyPage(CategoryResult categoryResult) {
        ArrayList list = (ArrayList) items;
        if (categoryResult == null) {
            return;
        }
        // Page 1 or lower starts a fresh list and clears the offset and the target.
        if (categoryResult.page <= 1) {
            list.clear();
            offset = 0;
            committedOffset = 0;
            totalCount = -1;
            markedIndex = -1;
            focusedIndex = -1;
            pendingIndex = -1;
            hasTarget = false;
        }
        // Ids already held seed the set, so an item repeated across pages or within one page is
        // added once, in first-seen order.
        Set keys = new LinkedHashSet();
        for (Object item : list) {
            keys.add(((SearchItem) item).id);
        }
        for (SearchItem searchItem : (List<SearchItem>) categoryResult.items) {
            if (!keys.add(searchItem.id)) continue;
            list.add(searchItem);
        }
        // Page 3 gives nextPage 4; page 0 or a negative page gives 2.
        nextPage = Math.max(1, categoryResult.page) + 1;
        // Total 100, page 2 and pageSize 48 give 96 < 100, so more remains; a non-positive total,
        // page or pageSize ends paging.
        boolean more = !(categoryResult.total <= 0) && categoryResult.page > 0 && categoryResult.pageSize > 0 && categoryResult.total > categoryResult.page * categoryResult.pageSize;
        hasMore = more;
        // New items can change whether pendingIndex falls in the window, so focusedIndex is
        // derived again.
        this.updateFocusIndex();
    }

    /**
     * Captures focus and paging flags only, not items or offsets.
     */
    public PageSnapshot createSnapshot() {
        return new PageSnapshot(focusedIndex, totalCount, markedIndex, loading, hasTarget, pendingIndex);
    }

    public boolean canLoadMore() {
        return this.hasMore && !this.loading;
    }

    // windows hold 48 items
    public boolean hasNextWindow() {
        // Offset 40 with 100 items gives 88 < 100, so items lie past the window.
        return offset + 48 < ((ArrayList) items).size();
    }

    public boolean shouldPrefetch() {
        // With 120 items and offset 40, 32 items lie past the window, fewer than one more window
        // of 48, so another page should load.
        return this.canLoadMore() && this.hasNextWindow() && Math.max(0, ((ArrayList) items).size() - offset - 48) < 48;
    }

    /**
     * Accepts only positions inside the current window; anything else maps to -1.
     */
    public int validIndex(int index) {
        int size = this.windowItems().size();
        if (index >= 0 && index < this.currentWindow().size() && index >= 0 && index < size) return index;
        return -1;
    }

    public List windowItems() {
        List list = this.currentWindow();
        return Collections.unmodifiableList(list.subList(Math.max(0, Math.min(0, list.size())), list.size()));
    }

    public void reset(CategoryKey categoryKey) {
        // A null key falls back to CategoryKey.defaultKey(), and all paging and focus state
        // returns to its starting values.
        loader = categoryKey == null ? CategoryKey.defaultKey() : categoryKey;
        ((ArrayList) items).clear();
        nextPage = 1;
        committedOffset = 0;
        offset = 0;
        totalCount = -1;
        markedIndex = -1;
        focusedIndex = -1;
        pendingIndex = -1;
        hasTarget = false;
        hasMore = true;
        loading = false;
    }

    public void advance() {
        ArrayList list = (ArrayList) items;
        if (list.isEmpty()) {
            offset = 0;
        } else {
            // The window moves forward 8 items but never past the last item: with 20 items, offset
            // 8 becomes 16, then 19.
            offset = Math.min(offset + Math.max(1, 8), Math.max(0, list.size() - 1));
        }
        committedOffset = offset;
        this.updateFocusIndex();
    }

    /**
     * index counts within the window, and pendingIndex stores it as an absolute position so it
     * outlasts window moves; offset 16 with index 5 gives 21.
     */
    public void setTargetIndex(int index) {
        if (index < 0) {
            focusedIndex = -1;
            pendingIndex = -1;
            hasTarget = false;
            return;
        }
        focusedIndex = index;
        pendingIndex = offset + index;
        hasTarget = true;
    }

    public void updateFocusIndex() {
        if (pendingIndex < 0) {
            focusedIndex = -1;
            return;
        }
        int relative = pendingIndex - offset;
        int size = this.currentWindow().size();
        // With pendingIndex 21 and offset 24, relative is -3, so focusedIndex becomes -1 while
        // pendingIndex is kept.
        focusedIndex = relative >= 0 && relative < size ? relative : -1;
    }

    public List currentWindow() {
        ArrayList list = (ArrayList) items;
        // The start is clamped to the list size, and the read-only view covers up to 48 items; 50
        // items with offset 16 give items 16 to 49.
        int start = Math.max(0, Math.min(offset, list.size()));
        return Collections.unmodifiableList(list.subList(start, Math.min(list.size(), start + 48)));
    }
}
