/*
 * Tests the category page through the window's view tree. `cardTitles` and `find` walk that tree
 * to read poster cards and locate views by text. `AppHarness` presses D-pad keys and waits for
 * conditions, since content loads asynchronously. Card lists are compared with `equals`, which
 * checks order and the absence of extra cards. Both helpers are static, so other tests, such as
 * FavoriteTest, call them on their own decor views.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.image.PosterCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CategoryTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void filtersTheFirstChannelByTypeAndOpensAFilmFromTheGrid() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        // As the 分类 tab does.
        activity.navHost.switchPage("category", false);
        // The first channel's full list, in this order, must be shown before any filter is picked.
        assertTrue(AppHarness.waitFor(() -> cardTitles(root).equals(Arrays.asList("山河远行", "午夜列车", "开心小镇")), 20_000));
        assertTrue(AppHarness.texts(root).containsAll(Arrays.asList("剧情", "大陆", "英语", "没有更多")));
        // 动作片 is type 11 of the data file: the two action films.
        find(root, "动作片").requestFocus();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Only the type filter changed, so the grid shrinks to the first two cards of the earlier
        // list.
        assertTrue(AppHarness.waitFor(() -> cardTitles(root).equals(Arrays.asList("山河远行", "午夜列车")), 20_000));
        // Down through the other five filter rows into the grid, whose first film opens.
        for (int i = 0; i < 6; i++) {
            AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitForText(activity, "一支勘探队穿越群山的故事。", 20_000));
        assertTrue(AppHarness.waitFor(() -> "player".equals(activity.navHost.currentPage), 10_000));
    }

    @Test
    public void aPickedChannelShowsItsOwnFilterRowsAndVideosInReadableChips() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        find(root, "分类").requestFocus();
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> cardTitles(root).equals(Arrays.asList("山河远行", "午夜列车", "开心小镇")), 20_000));
        // Down to the 频道 row's 电影, right to 剧集.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> cardTitles(root).equals(Arrays.asList("长街灯火", "海港往事")), 20_000));
        // The picked channel's page is rebuilt, so the test waits until some view has focus again
        // before reading texts.
        assertTrue(AppHarness.waitFor(() -> root.findFocus() != null, 5_000));
        List<String> texts = AppHarness.texts(root);
        assertTrue(texts.containsAll(Arrays.asList("国产剧", "都市", "香港", "粤语")));
        // The first channel's filter values are gone, so rows are replaced per channel rather than
        // added to.
        assertTrue(!texts.contains("动作片") && !texts.contains("美国"));
        // Its chips and the footer are tall enough for their text.
        for (String text : Arrays.asList("国产剧", "没有更多")) {
            TextView chip = (TextView) find(root, text);
            // `getLayout().getHeight()` is the laid-out text height, which must fit inside the
            // view's height less its vertical padding; the text is the failure message.
            assertTrue(text, chip.getLayout().getHeight() <= chip.getHeight() - chip.getPaddingTop() - chip.getPaddingBottom());
        }
    }

    /** The titles of the shown poster cards, in layout order. */
    static List<String> cardTitles(View view) {
        // Depth-first in child order, which is what makes the result follow layout order.
        List<String> titles = new ArrayList<>();
        // `isShown` is false when the view or any ancestor is not visible, so cards of hidden
        // pages are skipped. A card without an item falls to the branch below and, if it is a
        // ViewGroup, its children are searched.
        if (view instanceof PosterCardView && view.isShown() && ((PosterCardView) view).getVodItem() != null) {
            titles.add(((PosterCardView) view).getVodItem().title);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(cardTitles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    /** The first shown TextView with the text, or poster card with the title. */
    static View find(View view, String text) {
        // The outer parentheses make `isShown` apply to both alternatives. `contentEquals`
        // compares characters, so styled text matches too. Buttons are TextViews, so labels such
        // as 取消收藏 are found as well.
        if (view.isShown() && (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof PosterCardView && ((PosterCardView) view).getVodItem() != null && text.equals(((PosterCardView) view).getVodItem().title))) {
            return view;
        }
        // The `instanceof` test in the loop condition makes leaf views skip the loop and return
        // null; the first match in pre-order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
