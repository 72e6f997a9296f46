package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.model.HistoryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** D-pad keys reach the program as a TV's window delivers them, moving focus where no view handles them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class KeysTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    static void press(MainActivity activity, int... keys) throws InterruptedException {
        for (int key : keys) {
            AppHarness.press(activity, key);
        }
    }

    @Test
    public void historyIsClearedThroughTheDialogWithArrowKeys() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.apiClient.addHistory(new HistoryItem("海港往事", "5", 1, 300, 2400, "hls", "第1集"));
        // From the first card up to 历史, then from the record up to the page's buttons.
        press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.navHost.currentPage + " " + AppHarness.focused(activity), AppHarness.waitFor(() -> "history".equals(activity.navHost.currentPage)
                && AppHarness.countCards(activity.navHost.contentContainer) > 0, 20_000));
        press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("清空历史", AppHarness.focused(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitForText(activity, "是否继续", 5_000));
        // The dialog links 取消 to 确认 only through its next-focus id, which the window follows.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("确认", AppHarness.focused(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppHarness.waitFor(() -> AppHarness.countCards(activity.navHost.contentContainer) == 0, 20_000));
    }

    @Test
    public void anArrowKeyAfterARebuildThatDroppedFocusFocusesThePageAgain() throws Exception {
        MainActivity activity = AppHarness.startHome();
        // 排行榜, then its 周榜 chip: choosing a period rebuilds the page and drops the focus.
        press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("rank", activity.navHost.currentPage);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("周榜", AppHarness.focused(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(activity.getWindow().getDecorView().findFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(activity.getWindow().getDecorView().findFocus());
    }
}
