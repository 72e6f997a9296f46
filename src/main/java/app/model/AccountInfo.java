package app.model;

import java.util.Arrays;
import java.util.List;

/** What the header and the profile page show of the account, with its recent watch history. */
public final class AccountInfo {
    public final boolean loggedIn;
    public final String nickname;
    public final String avatarUrl;
    public final String membership;
    public final String summary;
    public final List<AudioTrackInfo> recentWatch;
    // Labels of the profile's shortcut cards; one containing "收藏" opens favorites.
    public final List<String> quickEntries;

    public AccountInfo(boolean loggedIn, String nickname, String avatarUrl, String membership, String summary, List<AudioTrackInfo> recentWatch, List<String> quickEntries) {
        this.loggedIn = loggedIn;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.membership = membership;
        this.summary = summary;
        this.recentWatch = recentWatch;
        this.quickEntries = quickEntries;
    }

    /** A guest account that still shows the given watch history. */
    public static AccountInfo of(List recentWatch) {
        return new AccountInfo(false, "\u672a\u767b\u5f55", "", "\u6e38\u5ba2\u6a21\u5f0f",
                "\u767b\u5f55\u540e\u540c\u6b65\u89c2\u770b\u8bb0\u5f55\u4e0e\u6536\u85cf", recentWatch,
                Arrays.asList("\u89c2\u770b\u5386\u53f2", "\u6211\u7684\u6536\u85cf", "\u8bbe\u7f6e"));
    }

    // An account the backend no longer accepts is shown as a guest.
    public static AccountInfo fromList(List recentWatch) {
        return of(recentWatch);
    }
}
