package app.profile;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Collections;

import app.api.ApiClient;
import app.model.AccountInfo;

/**
 * The profile's account action while logged in (kind 1): logs out. The client drops its token and
 * remembers the sign-out, so the boot token does not log the user back in; then the header and
 * the page are shown as a guest.
 */
public final class ParseState implements Runnable {
    public final ProfilePage page;
    public final LinearLayout content;
    public final Context context;
    public final ApiClient api;
    public final AccountInfo account;
    public final int kind;

    public ParseState(ProfilePage page, LinearLayout content, Context context, ApiClient api, AccountInfo account, int kind) {
        this.page = page;
        this.content = content;
        this.context = context;
        this.api = api;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public void run() {
        ApiClient client = this.api;
        client.transport.setLabel("");
        client.loggedIn = false;
        client.signedOut = true;
        // Cached responses were fetched under the old token.
        client.invalidateCaches();
        // navigator binds a guest account to the header.
        this.page.navigator.run();
        this.page.renderAndFocus(this.context, this.content, client, AccountInfo.of(Collections.EMPTY_LIST));
    }
}
