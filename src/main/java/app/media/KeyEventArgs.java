package app.media;

import com.peldevia.tvbox.R;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import app.account.ui.AuthPanel;
import app.api.ApiClient;
import app.image.LoadErrorListener;
import app.image.RemoteKeyHandler;
import app.image.TextChip;
import app.keypad.SearchEditText;
import app.model.AuthInfo;
import app.model.ClickAction;
import app.ranking.RankTab;

/**
 * Kind 0 is the TV login panel's generate button key handler, kind 1 receives a ranking section's
 * loaded items, kind 2 holds the search input's navigation targets. The search fields are single
 * slot arrays that SearchTab fills after this object was built.
 */
public final class KeyEventArgs implements RemoteKeyHandler, LoadErrorListener {
    public final int kind;
    public final Object target;
    public final Context context;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object inputRef;
    public final Object panelRefs;
    public final Object scrollRefs;
    public final Object helperRefs;

    public KeyEventArgs(AuthPanel panel, Context context, ApiClient api, AuthInfo authInfo) {
        this(0, panel, context, api, authInfo, null, null, null, null, null);
    }

    public KeyEventArgs(RankTab owner, Context context, LinearLayout container, ClickAction section, ScrollView scrollView) {
        this(1, owner, context, container, section, scrollView, null, null, null, null);
    }

    /** The grid, history and result slots are read as SearchTab.handleInputKey's three targets. */
    public KeyEventArgs(SearchEditText input, GridLayout[] keyGrid, LinearLayout[] historyColumn, LinearLayout[] resultColumn) {
        this(2, null, null, null, null, null, input, keyGrid, historyColumn, resultColumn);
    }

    private KeyEventArgs(int kind, Object target, Context context, Object first, Object second, Object third,
                         Object inputRef, Object panelRefs, Object scrollRefs, Object helperRefs) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.first = first;
        this.second = second;
        this.third = third;
        this.inputRef = inputRef;
        this.panelRefs = panelRefs;
        this.scrollRefs = scrollRefs;
        this.helperRefs = helperRefs;
    }

    /**
     * The generate button takes its confirm key here before the chip's own click: a new code is
     * forced, and while TV login is unavailable the dimmed button swallows the key, since a
     * disabled chip would still perform its click.
     */
    @Override
    public final boolean handleKey(TextChip source, int keyCode, KeyEvent event) {
        if (this.kind != 0 || event.getAction() != KeyEvent.ACTION_DOWN || !app.text.TextFactory.isConfirmKey(keyCode)) {
            return false;
        }
        AuthInfo authInfo = (AuthInfo) this.second;
        if (authInfo.allowRequest) {
            ((AuthPanel) this.target).requestSession(this.context, (ApiClient) this.first, authInfo, true);
        }
        return true;
    }

    /** Kind 1: the section's items arrived; they replace the loading status. */
    @Override
    public final void onResult(Object result) {
        LinearLayout container = (LinearLayout) this.first;
        ClickAction section = (ClickAction) this.second;
        ScrollView scrollView = (ScrollView) this.third;
        RankTab.populateSection(this.context, container, section.title, (List) result);
        // Like the failure path (BackgroundTask kind 10), the section counts as loaded.
        scrollView.setTag(R.id.tag_loaded, Boolean.TRUE);
    }
}
