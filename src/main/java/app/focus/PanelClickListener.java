/*
 * A click listener with two jobs chosen by which constructor made it. Mode 0 asks a BrowsePage to
 * load more results or scroll. Mode 1 ends a search: it runs a pending callback, clears a flag,
 * saves the typed query to history, rebuilds the history panel, then runs a follow-up callback. In
 * mode 1 the arrays are one-slot holders shared with the code that built the listener, so their
 * contents are read at click time, not construction time.
 */
package app.focus;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api.ApiClient;
import app.keypad.SearchEditText;
import app.keypad.SearchHistory;
import app.keypad.SearchTab;

public final class PanelClickListener implements View.OnClickListener {
    public final int mode;
    public final Object ownerRef;
    public final Context context;
    public final Object listenerRef;
    public final Object scrollRef;
    public final View viewRef;
    public final Object stateRef;
    public final Object layoutRef;

    public PanelClickListener(final ApiClient listener, final BrowsePage owner, final PageWindow state, final Context context, final LinearLayout view, final LinearLayout layout, final ScrollView scroll) {
        this.mode = 0;
        this.ownerRef = owner;
        this.context = context;
        this.listenerRef = listener;
        this.scrollRef = scroll;
        this.viewRef = view;
        this.stateRef = state;
        this.layoutRef = layout;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                final BrowsePage owner = (BrowsePage) this.ownerRef;
                final ApiClient listener = (ApiClient) this.listenerRef;
                final ScrollView scroll = (ScrollView) this.scrollRef;
                final LinearLayout panel = (LinearLayout) this.viewRef;
                final PageWindow state = (PageWindow) this.stateRef;
                final LinearLayout layout = (LinearLayout) this.layoutRef;
                // The final 0 is passed unchanged to loadMoreOrScroll.
                owner.loadMoreOrScroll(context, listener, scroll, panel, state, layout, 0);
                return;
            }
            default: {
                // Mode 1 keeps different types in the same fields: ownerRef holds pending,
                // listenerRef flags, scrollRef the query, stateRef the follow-up callbacks.
                final Runnable[] pending = (Runnable[]) this.ownerRef;
                final boolean[] flags = (boolean[]) this.listenerRef;
                final StringBuilder query = (StringBuilder) this.scrollRef;
                final SearchEditText input = (SearchEditText) this.viewRef;
                final LinearLayout[] holders = (LinearLayout[]) this.layoutRef;
                final Runnable[] after = (Runnable[]) this.stateRef;
                final Runnable runnable = pending[0];
                if (runnable != null) {
                    runnable.run();
                }
                // The flag is cleared whether or not a pending callback existed.
                flags[0] = false;
                final String text = query.toString();
                final LinearLayout layout = holders[0];
                // The history panel is only rebuilt when saving reports success and a holder
                // layout is present.
                if (SearchHistory.saveSearchQuery(context, text) && layout != null) {
                    SearchTab.buildHistoryPanel(context, input, query, layout);
                }
                // after[0] is always run and must be non-null by the time of the click.
                after[0].run();
                return;
            }
        }
    }

    public PanelClickListener(final Runnable[] pending, final boolean[] flags, final Context context, final StringBuilder query, final SearchEditText input, final LinearLayout[] holders, final Runnable[] after) {
        this.mode = 1;
        this.ownerRef = pending;
        this.listenerRef = flags;
        this.context = context;
        this.scrollRef = query;
        this.viewRef = input;
        this.layoutRef = holders;
        this.stateRef = after;
    }
}
