/*
 * Checks the TV login flow on the auth page, which is reached by switching `navHost` to "auth"
 * directly. The test waits for a code to show, cancels, generates a new code, and waits for the
 * backend to confirm it and return home. `end()` calls `AppHarness.finish` after the test.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.account.ui.AuthPanel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AuthTest {
    @After
    public void end() throws Exception {
        AppHarness.finish();
    }

    @Test
    public void tvLoginShowsTheCodeCancelsAndConfirmsANewOne() throws Exception {
        MainActivity activity = AppHarness.startHome();
        activity.navHost.switchPage("auth", true);
        AuthPanel panel = (AuthPanel) activity.navHost.findPage("auth");
        // A session alone is not enough: the digits drawn in `codeRow`, joined without separators,
        // must also equal `userCode`, so the wait covers the view catching up.
        assertTrue(AppHarness.waitFor(() -> panel.session != null
                && panel.session.userCode.equals(String.join("", AppHarness.texts(panel.codeRow))), 20_000));
        panel.cancelButton.performClick();
        assertTrue(AppHarness.waitForText(activity, "已取消授权登录", 10_000));
        panel.generateButton.performClick();
        assertTrue(AppHarness.waitFor(() -> panel.session != null, 20_000));
        // Captured before confirmation so the final check compares the row against this second
        // session's code.
        String code = panel.session.userCode;
        // The stand-in confirms on its second poll; the panel then goes home, keeping the code shown.
        assertTrue(AppHarness.waitFor(() -> "home".equals(activity.navHost.currentPage), 20_000));
        // Each child is cast to TextView directly, so the check assumes `codeRow` holds only
        // TextViews.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < panel.codeRow.getChildCount(); i++) {
            shown.append(((android.widget.TextView) panel.codeRow.getChildAt(i)).getText());
        }
        assertEquals(code, shown.toString());
    }
}
