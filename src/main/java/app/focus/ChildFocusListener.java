/*
 * Callback from an image load that either records the loaded card's position in a PageWindow or
 * posts a BackgroundTask that scrolls a ScrollView to the card. The types that parent and owner
 * must hold depend on mode: mode 0 needs a ScrollView and a LinearLayout, and any other mode needs
 * a GridLayout and a PageWindow. A mismatch throws ClassCastException in onResult, before the
 * loadedFromCache check.
 */
package app.focus;

import app.image.LoadCallback;
import app.image.PosterCardView;
import app.playback.BackgroundTask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// Reacts to a card gaining focus: scrolls it into view (mode 0) or
// records its index in the page window.

public final class ChildFocusListener implements LoadCallback
{
    public final int mode;
    public final ViewGroup parent;
    public final Object owner;

    public ChildFocusListener(
            ViewGroup inputParent,
            Object value,
            int operationType)
    {
        mode = operationType;

        parent = inputParent;
        owner = value;
    }

    @Override
    public void onResult(
            PosterCardView drawable,
            boolean loadedFromCache)
    {
        if(mode != 0)
        {
            GridLayout gridCard = (GridLayout)parent;
            PageWindow state = (PageWindow)owner;

            // Results not flagged loadedFromCache are dropped here, after the casts have already
            // run.
            if(!loadedFromCache)
                return;

            final int itemIndex =
                    gridCard.indexOfChild(drawable);

            // indexOfChild returns -1 when the card is not a direct child of the grid, so the
            // target index is left unchanged then.
            if(itemIndex >= 0)
                state.setTargetIndex(itemIndex);

            return;
        }

        View layout = (ScrollView)parent;
        LinearLayout holder = (LinearLayout)owner;

        // The scroll is posted to the view's queue rather than run inline, so it happens after
        // this callback returns.
        if(loadedFromCache)
            layout.post(
                    new BackgroundTask(
                            layout,
                            holder,
                            drawable,
                            2));
    }
}
