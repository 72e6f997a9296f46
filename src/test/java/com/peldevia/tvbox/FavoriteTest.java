/*
 * Checks favourites through the favourite page and the player's button. The first test adds an
 * item through `apiClient`, opens the page, and cancels the focused card. The second presses the
 * player's favourite button twice and compares the focused label before and after. Both read the
 * window with CategoryTest's `find` and `cardTitles`.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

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
public class FavoriteTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void listsTheFavoriteInTheDataFilesFolderAndCancelsIt() throws Exception {
        MainActivity activity = AppHarness.startHome();
        View root = activity.getWindow().getDecorView();
        // Added as the player's 收藏 button adds it.
        activity.navHost.apiClient.addFavorite("6");
        // As the profile's 我的收藏 opens it.
        activity.navHost.switchPage("favorite", true);
        // The page loads asynchronously, so the test waits until the added title's card is shown.
        assertTrue(AppHarness.waitFor(() -> CategoryTest.cardTitles(root).contains("星际小队"), 20_000));
        assertTrue(AppHarness.texts(root).stream().anyMatch(t -> t.startsWith("默认收藏夹 ")));
        // The focused card is the one 取消收藏 removes.
        CategoryTest.find(root, "星际小队").requestFocus();
        CategoryTest.find(root, "取消收藏").performClick();
        // The cancel button must still be present while the card is gone, so the page stays open
        // after removal.
        assertTrue(AppHarness.waitFor(() -> CategoryTest.find(root, "取消收藏") != null && !CategoryTest.cardTitles(root).contains("星际小队"), 20_000));
    }

    @Test
    public void thePlayersFavoriteButtonTogglesIt() throws Exception {
        MainActivity activity = AppHarness.startHome();
        PlayerTest.openFirstPoster(activity);
        // Opening the player puts focus on 全屏, so one RIGHT press lands on the favourite button.
        assertTrue(AppHarness.waitFor(() -> "全屏".equals(AppHarness.focused(activity)), 5_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        String before = AppHarness.focused(activity);
        // The focused label is the failure message.
        assertTrue(before, before.endsWith("收藏"));
        // Each press turns it over, so a second press undoes the first.
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The toggle is detected by the focused button's label changing.
        assertTrue(AppHarness.waitFor(() -> !before.equals(AppHarness.focused(activity)), 5_000));
        AppHarness.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The second press restores the label captured before the first.
        assertTrue(AppHarness.waitFor(() -> before.equals(AppHarness.focused(activity)), 5_000));
    }
}
