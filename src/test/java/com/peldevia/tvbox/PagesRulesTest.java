/*
 * Checks the search page's two pieces of state under Robolectric: SearchHistory, which saves
 * trimmed queries to shared preferences and reads them back as a list, and PageState, which merges
 * pages of results and moves a visible window over them. The history tests use the Robolectric
 * application context. The store helper writes raw JSON into the preference that loadSearchHistory
 * reads, so the read path can be fed hand-made text. The paging tests build SearchResult objects
 * from the items helpers, call appendPage first, and then call updateWindowStart.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.keypad.PageState;
import app.keypad.SearchHistory;
import app.model.SearchItem;
import app.model.SearchResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search page's history and its result paging. */
@RunWith(RobolectricTestRunner.class)
public class PagesRulesTest {
    @Test
    public void aSavedQueryMovesToTheFrontOnceAndTheHistoryKeepsFifteen() {
        Context context = RuntimeEnvironment.getApplication();
        // Sixteen distinct saves, q0 to q15, each report a write.
        for (int i = 0; i < 16; i++) {
            assertTrue(SearchHistory.saveSearchQuery(context, "q" + i));
        }
        // The surrounding spaces are trimmed, giving "q3", which is not in front (q15 is), so it
        // is written. q0, the oldest, falls outside the fifteen kept.
        assertTrue(SearchHistory.saveSearchQuery(context, " q3 "));
        List items = (List) SearchHistory.loadSearchHistory(context).data;
        assertEquals(15, items.size());
        // Newest first: the moved q3, then q15 and q14.
        assertEquals(Arrays.asList("q3", "q15", "q14"), items.subList(0, 3));
        assertEquals(1, items.stream().filter("q3"::equals).count());
        assertFalse(items.contains("q0"));
        // A blank query, or the one already in front, writes nothing.
        assertFalse(SearchHistory.saveSearchQuery(context, "  "));
        // After trimming, "q3" is already the front entry, so nothing is written.
        assertFalse(SearchHistory.saveSearchQuery(context, "q3"));
    }

    @Test
    public void storedHistoryIsReadFromEitherShapeAndMalformedTextGivesNone() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the nested data_json shape. " a " is trimmed, the empty entry is dropped, and
        // the later duplicate "a" is dropped, so only its first place is kept.
        store(context, "{\"data_json\":{\"items\":[\" a \",\"\",\"b\",\"a\"]}}");
        assertEquals(Arrays.asList("a", "b"), SearchHistory.loadSearchHistory(context).data);
        // Truncated JSON reads as an empty list, not an exception.
        store(context, "{\"items\":[\"a\",");
        assertEquals(new ArrayList<>(), SearchHistory.loadSearchHistory(context).data);
    }

    @Test
    public void pagesAppendWithoutRepeatsAndTellWhetherMoreFollow() {
        PageState state = new PageState();
        state.appendPage(new SearchResult("cat", items("1", "2"), true, 1, 2, 5), 1);
        assertTrue(state.hasMore);
        assertEquals(2, state.pageSize);
        // Item "2" repeats from page 1 and is not added again, so three items are held.
        state.appendPage(new SearchResult("", items("2", "3"), false, 2, 2, 4), 2);
        assertEquals(3, state.items.size());
        // A result without a keyword keeps the query; 2 x 2 items cover the total of 4.
        assertEquals("cat", state.query);
        assertFalse(state.hasMore);
        assertEquals(3, state.pageSize);
        // A new keyword at page 1 replaces the held items instead of appending to them.
        state.appendPage(new SearchResult("dog", items("9"), true, 1, 20, 0), 1);
        assertEquals(1, state.items.size());
        // A null result for page 2 leaves the items as they are and turns hasMore off.
        state.appendPage(null, 2);
        assertEquals(1, state.items.size());
        assertFalse(state.hasMore);
    }

    @Test
    public void theResultWindowMovesInStepsOfSixOnlyWhenTheSelectionLeavesIt() {
        PageState state = new PageState();
        state.appendPage(new SearchResult("q", items(60), true, 1, 60, 60), 1);
        // With 60 items and the window at 0, index 23 still lies inside it, so the start does not
        // move.
        assertFalse(state.updateWindowStart(23));
        // Index 30 lies outside, and the start jumps to 12, a multiple of six.
        assertTrue(state.updateWindowStart(30));
        assertEquals(12, state.windowStart);
        // Even the last index, 59, moves the start no further than 36.
        assertTrue(state.updateWindowStart(59));
        assertEquals(36, state.windowStart);
        assertTrue(state.updateWindowStart(0));
        assertEquals(0, state.windowStart);
        PageState small = new PageState();
        small.appendPage(new SearchResult("q", items(24), true, 1, 24, 24), 1);
        // With only 24 items, the same index keeps the start at 0.
        assertFalse(small.updateWindowStart(23));
        assertEquals(0, small.windowStart);
    }

    private static void store(Context context, String json) {
        // commit writes synchronously, so the next loadSearchHistory sees this text.
        context.getSharedPreferences("tv_search_history", 0).edit().putString("tv_search_history", json).commit();
    }

    /**
     * Ids are "0" to count-1 as strings.
     */
    private static List items(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(i);
        }
        return items(ids);
    }

    private static List items(String... ids) {
        List list = new ArrayList();
        for (String id : ids) {
            // Each item is a separate instance with only its id set.
            SearchItem item = new SearchItem(0);
            item.id = id;
            list.add(item);
        }
        return list;
    }
}
