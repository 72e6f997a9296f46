package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.model.HistoryItem;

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
public class HistoryTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void showsTheWatchedTitleClearsAfterConfirmingAndGoesBack() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        // Recorded as the player records a watch; the list shows every record, not the latest only.
        activity.navHost.apiClient.addHistory(new HistoryItem("山河远行", "1", 1, 300, 2400, "hls", "正片"));
        activity.navHost.apiClient.addHistory(new HistoryItem("海港往事", "5", 1, 300, 2400, "hls", "第1集"));
        activity.navHost.switchPage("history", false);
        assertTrue(AppHarness.waitFor(() -> CategoryTest.cardTitles(root).containsAll(java.util.List.of("山河远行", "海港往事")), 20_000));
        // The cards draw the titles (their descriptions start with what they draw).
        assertTrue(CategoryTest.find(root, "山河远行").getContentDescription().toString().startsWith("山河远行"));
        CategoryTest.find(root, "清空历史").performClick();
        assertTrue(AppHarness.waitForText(activity, "是否继续", 5_000));
        CategoryTest.find(root, "确认").performClick();
        assertTrue(AppHarness.waitFor(() -> CategoryTest.cardTitles(root).isEmpty() && CategoryTest.find(root, "编辑") != null, 20_000));
        // Back leaves the full-screen page for the one it was opened from.
        AppHarness.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("home", activity.navHost.currentPage);
    }
}
