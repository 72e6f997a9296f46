/*
 * Runnable whose id picks one home-layout action to run later, typically posted to the UI thread.
 * Cases 5, 9 and 10 form the account refresh. Case 5 starts a thread for case 9 and then switches
 * to the home page. Case 9 fetches user info off the UI thread and posts either the result, or
 * case 10 on failure, back to the layout.
 */
package app.home2;

import app.model.AccountInfo;
import app.image.TextChip;
import app.ui.UiActionTask;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public final class ScreenTask implements Runnable {
    public final int id;
    public final HomeLayout tab_id;

    public ScreenTask(HomeLayout tab_id, int i) {
        this.id = i;
        this.tab_id = tab_id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                tab_id.removeErrorView();
                return;
            case 1:
                tab_id.handleDirectionKey(0);
                return;
            case 2:
                tab_id.switchPage("auth", true);
                return;
            case 3:
                HomeLayout.focusActiveTab(tab_id);
                return;
            case 4:
                // Binds an account built from an empty list, clearing the displayed account.
                AccountInfo fb = AccountInfo.of(Collections.EMPTY_LIST);
                tab_id.bindAccount(fb);
                return;
            case 5:
                HomeLayout hp = tab_id;
                if (hp.accountText != null) {
                    // The fetch runs only when the header has a text view to update, and it runs
                    // in parallel with the page switch below.
                    new Thread(new ScreenTask(hp, 9), "sunshine-header-profile").start();
                }
                hp.transition = null;
                hp.switchPage("home", true);
                return;
            case 6:
                HomeLayout home = tab_id;
                // Saved focus is restored first; when side tabs exist, focus is then requested on
                // the first of them.
                home.restoreSavedFocus();

                ArrayList<TextChip> tabs = home.sideTabs;
                if (!tabs.isEmpty()) {
                    tabs.get(0).requestFocus();
                }
                return;
            case 7:
                tab_id.handleDirectionKey(0);
                return;
            case 8:
                HomeLayout home2 = tab_id;
                home2.avatarView.setImageDrawable(null);
                home2.avatarView.setBackgroundColor(0);
                // 4 is View.INVISIBLE, which hides the avatar but keeps its layout space.
                home2.avatarView.setVisibility(4);
                return;
            case 9:
                HomeLayout homeLayout = tab_id;
                try {
                    // This runs on the worker thread, so the view is never touched here; all UI
                    // changes are posted back.
                    final AccountInfo fetched = homeLayout.apiClient.fetchUserInfo();
                    homeLayout.post(new UiActionTask(homeLayout, fetched, 27));
                } catch (RuntimeException ignored) {
                    homeLayout.post(new ScreenTask(homeLayout, 10));
                }
                return;
            case 10:
                HomeLayout activity = tab_id;
                TextView textView = activity.accountText;
                if (textView != null) {
                    // The check repeats because the text view may have been cleared between the
                    // fetch and this posted run.
                    textView.setText("未登录");
                }
                return;
            case 11:
                tab_id.focusContent();
                return;
            case 12:
                tab_id.enterContentMode();
                return;
            // Cases 1 and 7 and unknown ids all call handleDirectionKey(0).
            default:
                tab_id.handleDirectionKey(0);
        }
    }
}
