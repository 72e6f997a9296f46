package app.ui;

import android.net.Uri;

/**
 * A view that plays one uri; UiActionTask kind 0 marks it unprepared and has it load a new uri.
 * Nothing in the program builds a kind-0 task, so no view extends this yet.
 */
public abstract class PlayerView {
    public boolean prepared;

    public abstract void load(Uri uri);
}
