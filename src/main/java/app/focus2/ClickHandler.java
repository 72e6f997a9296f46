/*
 * One click listener serves several unrelated buttons and picks its behavior from the integer kind
 * fixed at construction. Three untyped Object slots plus a Context hold its data. Each typed
 * constructor sets kind and slot order itself, while the general constructor accepts any kind.
 * onClick casts the slots back to the types that kind expects, so a mismatched pairing fails with
 * a ClassCastException only when clicked. Kind 0 runs a UiActionTask through
 * TabPageFactory.runFavoriteTask, kind 1 shows a confirmation panel, kind 2 empties stored search
 * history, kind 3 replaces the search text, and any other kind appends one letter.
 */
package app.focus2;

import app.model.SearchItem;

import app.api.ApiClient;

import app.focus.BrowsePage;

import app.history.ui.ClearHistoryDialog;
import app.history.ui.FocusRunnable;
import app.history.ui.HistoryAction;

import app.keypad.SearchEditText;
import app.keypad.SearchTab;

import app.ui.UiActionTask;

import ui.ViewUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the onClick branch: values 0 to 3 have their own case, and every other value falls
     * through to the letter-appending default.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Context context;

    public ClickHandler(Context context, EditText searchInput, StringBuilder keyword, LinearLayout layout) {
        this.kind = 2;
        this.context = context;
        this.first = searchInput;
        this.second = keyword;
        this.third = layout;
    }

    /**
     * General form used for kind 3 and the default branch; the slot objects must match the casts
     * in onClick for that kind, e.g. kind 3 needs a StringBuilder, a String and an EditText in
     * that order.
     */
    public ClickHandler(Object first, Object second, Object third, Context context, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.context = context;
    }

    public ClickHandler(BrowsePage page, ClearHistoryDialog dialog, Context context, ApiClient api) {
        this.kind = 1;
        this.first = page;
        this.second = dialog;
        this.context = context;
        this.third = api;
    }

    public ClickHandler(SearchItem[] items, Context context, FavoritePanel panel, ApiClient api) {
        this.kind = 0;
        this.first = items;
        this.context = context;
        this.second = panel;
        this.third = api;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SearchItem[] items = (SearchItem[]) this.first;
                FavoritePanel panel = (FavoritePanel) this.second;
                ApiClient api = (ApiClient) this.third;
                // The array is the one-slot selection that buildFavoriteContent seeds and hands to
                // each card's FocusHandler2, so its content is read at click time rather than at
                // construction; a null entry makes the click do nothing.
                SearchItem item = items[0];
                if (item != null) {
                    UiActionTask task = new UiActionTask(api, item, 15);
                    Context ctx = this.context;
                    // Both runnables go to runFavoriteTask, which clears the panel, shows a
                    // loading status and starts a worker thread with them.
                    TabPageFactory.runFavoriteTask(ctx, panel, task, new ContextActionRunnable(ctx, panel, api, 1));
                }
                break;
            }
            case 1:
                BrowsePage page = (BrowsePage) this.first;
                ClearHistoryDialog dialog = (ClearHistoryDialog) this.second;
                ApiClient apiClient = (ApiClient) this.third;
                Context ctx = this.context;
                HistoryAction action = new HistoryAction(page, ctx, dialog, apiClient, 0);
                View confirmPanel = dialog.confirmPanel;
                // The current focus and the pending HistoryAction are stored on the dialog before
                // the panel is shown, so both are already set when the FocusRunnable posted below
                // runs.
                dialog.lastFocused = dialog.findFocus();
                dialog.pendingAction = action;
                confirmPanel.setVisibility(View.VISIBLE);
                confirmPanel.bringToFront();
                // Posting defers the focus change until after the visibility change and reordering
                // above have been applied.
                confirmPanel.post(new FocusRunnable(dialog, 1));
                break;
            case 2:
                EditText searchInput = (EditText) this.first;
                StringBuilder keyword = (StringBuilder) this.second;
                LinearLayout layout = (LinearLayout) this.third;
                Context context = this.context;
                if (context != null) {
                    // Overwrites the stored search history with an empty list
                    ArrayList<String> entries = new ArrayList<>();
                    int index = 0;
                    SharedPreferences.Editor editor = context.getSharedPreferences("tv_search_history", 0).edit();
                    JSONObject json = new JSONObject();
                    JSONArray array = new JSONArray();
                    int size = entries.size();
                    while (index < size) {
                        String entry = entries.get(index);
                        index++;
                        array.put(entry);
                    }
                    // Fallback text used if building the JSON throws, so the commit below still
                    // writes an empty items object.
                    String serialized = "{\"items\":[]}";
                    try {
                        json.put("items", array);
                        serialized = json.toString();
                    } catch (JSONException | RuntimeException ignored) {
                    }
                    // commit rather than apply, so the write has finished before the history panel
                    // is rebuilt from preferences below.
                    editor.putString("tv_search_history", serialized).commit();
                }
                // The panel is rebuilt whenever the layout exists, even when context was null and
                // nothing was written.
                if (layout != null) {
                    SearchTab.buildHistoryPanel(context, searchInput, keyword, layout);
                }
                break;
            case 3:
                StringBuilder builder = (StringBuilder) this.first;
                String text = (String) this.second;
                EditText input = (EditText) this.third;
                // The shared keyword buffer is reset and refilled so it holds exactly the text now
                // shown in the input.
                builder.setLength(0);
                builder.append(text);
                input.setText(text);
                ViewUtils.setScaledTextSize(this.context, input, 30.0F);
                break;
            default:
                SearchEditText editText = (SearchEditText) this.first;
                StringBuilder selectedLetter = (StringBuilder) this.second;
                String letter = (String) this.third;
                String character;
                // Only the first character of the label is appended; e.g. label "AB" with buffer
                // "X" sets the field to "XA". A null or empty label leaves the text unchanged, but
                // the text size is still reapplied.
                if (letter != null && !letter.isEmpty()) {
                    character = letter.substring(0, 1);
                } else {
                    character = "";
                }
                if (!character.isEmpty()) {
                    editText.setText(selectedLetter.append(character).toString());
                }
                ViewUtils.setScaledTextSize(this.context, editText, 30.0F);
        }
    }
}
