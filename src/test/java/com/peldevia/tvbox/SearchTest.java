package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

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
public class SearchTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    /** Whether a visible poster card describes the title (cards draw their titles themselves). */
    static boolean showsCard(MainActivity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.stream().anyMatch(View::isShown);
    }

    @Test
    public void keypadInitialsFindTitlesAndTheSearchGoesToHistory() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("search", true);
        // With no keyword the page shows the week's most watched, 长街灯火 among them.
        assertTrue(AppHarness.waitFor(() -> showsCard(activity, "长街灯火"), 20_000));
        // From the input down to the key grid's S (fourth row), typed; then the search button.
        int down = KeyEvent.KEYCODE_DPAD_DOWN;
        int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        int center = KeyEvent.KEYCODE_DPAD_CENTER;
        for (int key : new int[] {down, down, down, down, center, down, down, down, right, right, center}) {
            AppHarness.press(activity, key);
        }
        // "S": 山河 (shyx) and 海港往事 (hai gang wang shi) match, 长街灯火 doesn't.
        assertTrue(AppHarness.waitFor(() -> showsCard(activity, "海港往事") && !showsCard(activity, "长街灯火"), 20_000));
        assertTrue(showsCard(activity, "山河远行"));
        View history = activity.getWindow().getDecorView().findViewWithTag("search_history_first");
        assertEquals("S", ((TextView) history).getText().toString());
    }
}
