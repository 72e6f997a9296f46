/*
 * Key listener on grid items that turns key-down events into a click on a grid child or a D-pad
 * move handled by BrowsePage. All page state needed for navigation is fixed at construction and
 * passed through unchanged to handleDpadNavigation. Both paths pick the acting view the same way
 * before doing anything.
 */
package app.focus;

import app.api.ApiClient;
import app.text.TextFactory;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// Forwards confirm and D-pad keys from grid items to the browse page.

public final class KeyNavListener implements View.OnKeyListener
{
    public final BrowsePage owner;
    public final GridLayout grid;
    public final Context context;
    public final ApiClient holder;
    public final ScrollView scrollView;
    public final LinearLayout container;
    public final PageWindow state;
    public final LinearLayout layout;

    public KeyNavListener(
            BrowsePage input,
            GridLayout output,
            Context refs,
            ApiClient api,
            ScrollView value,
            LinearLayout source,
            PageWindow window,
            LinearLayout panel)
    {
        owner = input;
        grid = output;
        context = refs;
        holder = api;
        scrollView = value;
        container = source;
        state = window;
        layout = panel;
    }

    @Override
    public boolean onKey(
            View view,
            int keyCode,
            KeyEvent event)
    {
        int direction;

        // Key-up and other actions return false, leaving them to the view's default handling.
        if(event.getAction() != KeyEvent.ACTION_DOWN)
            return false;

        // Returning true after the click stops the view's default key handling, so the click is
        // performed only here.
        if(TextFactory.isConfirmKey(keyCode))
        {
            // Fallback order: the grid child holding the event's view, then the grid child holding
            // current focus, then the event's view itself, so there is always a target.
            View child = BrowsePage.findChildOf(grid, view);

            if(child == null)
                child = BrowsePage.findChildOf(grid, grid.findFocus());

            if(child == null)
                child = view;

            child.performClick();

            return true;
        }

        // A direction of 0 marks a key that is neither confirm nor navigation; such keys fall
        // through to return false.
        direction = BrowsePage.keyCodeToDirection(keyCode);

        if(direction != 0)
        {
            View child = BrowsePage.findChildOf(grid, view);

            if(child == null)
                child = BrowsePage.findChildOf(grid, grid.findFocus());

            if(child == null)
                child = view;

            // The page's handler decides whether the event is consumed.
            return owner.handleDpadNavigation(
                    context,
                    holder,
                    scrollView,
                    container,
                    state,
                    layout,
                    grid,
                    child,
                    direction);
        }

        return false;
    }
}
