/*
 * Click listener with two behaviours, chosen by which constructor ran. Its three captured objects
 * sit in untyped fields that onClick casts back according to the mode. Mode 0 hands a
 * favourite-clear runnable and a panel-reload runnable to TabPageFactory.runFavoriteTask. Mode 1
 * asks a toggle callback for a new state and marks one of two chips active.
 */
package app.focus2;

import android.content.Context;
import android.view.View;

import app.api.ApiClient;
import app.image.TextChip;
import app.player.PlayerModuleView;
import app.player.ToggleCallback;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Set to 0 by the favourite constructor and to 1 by the chip constructor, and decides how
     * context, first and second are cast in onClick.
     */
    public final int mode;
    public final Object context;
    public final Object first;
    public final Object second;

    public ActionClickListener(PlayerModuleView playerModuleView, TextChip textChip, ToggleCallback delegate, TextChip textChip2) {
        this.mode = 1;
        this.context = textChip;
        this.first = delegate;
        this.second = textChip2;
    }

    public ActionClickListener(Context context2, FavoritePanel item, ApiClient client) {
        this.mode = 0;
        this.context = context2;
        this.first = item;
        this.second = client;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Context context2 = (Context) this.context;
                FavoritePanel item = (FavoritePanel) this.first;
                ApiClient client = (ApiClient) this.second;
                // Fails fast with a NullPointerException before either runnable is built if no
                // client was supplied.
                Objects.requireNonNull(client);
                TabPageFactory.runFavoriteTask(context2, item, new ClearRequestRunnable(client, 0), new ContextActionRunnable(context2, item, client, 0));
                return;
            default:
                TextChip textChip = (TextChip) this.context;
                ToggleCallback toggleCallback = (ToggleCallback) this.first;
                TextChip textChip2 = (TextChip) this.second;
                // True only when the first chip was the one clicked. The callback's answer makes
                // exactly one chip active: if toggle returns true the first chip becomes active
                // and the second inactive, and false gives the reverse.
                boolean z = view == textChip;
                boolean toggle = toggleCallback.toggle(z);
                textChip2.setActive(!toggle);
                textChip.setActive(toggle);
                return;
        }
    }
}
