/*
 * Success listener for a module load started by LoadTask. It casts the loaded object to
 * ResultHolder and passes it to BrowsePage.buildCategories. The call also receives the context,
 * ApiClient, FocusScrollView and KeyAwareLayout captured at construction.
 */
package app.focus;

import app.api.ApiClient;
import app.image.LoadErrorListener;

import android.content.Context;

// Builds the category list once the channel data has loaded.

public final class LoadCallback
        implements LoadErrorListener
{
    /**
     * Both branches of onResult make the same call, so every mode value behaves alike.
     */
    public final int mode;

    /**
     * Page whose buildCategories receives every result delivered to this callback.
     */
    public final BrowsePage owner;

    public final Context context;

    public final ApiClient holder;

    public final FocusScrollView listener;

    /**
     * Panel that buildCategories fills; LoadTask passes the same KeyAwareLayout it marked
     * needsFocus and filled with the loading status.
     */
    public final KeyAwareLayout layout;

    public LoadCallback(
            BrowsePage page,
            Context references,
            ApiClient api,
            FocusScrollView focusListener,
            KeyAwareLayout panel,
            int loadMode)
    {
        mode = loadMode;

        owner = page;
        context = references;
        holder = api;

        listener = focusListener;
        layout = panel;
    }

    @Override
    public void onResult(Object resultObject)
    {
        KeyAwareLayout panel;
        Context references;
        ApiClient api;
        ResultHolder result;
        FocusScrollView focusListener;

        if(mode != 0)
        {
            panel = layout;
            references = context;
            api = holder;

            // Unchecked cast: a result of any other type throws here before buildCategories runs.
            result =
                    (ResultHolder)resultObject;

            focusListener = listener;

            owner.buildCategories(
                    references,
                    api,
                    focusListener,
                    panel,
                    result);

            return;
        }

        panel = layout;
        references = context;
        api = holder;

        result =
                (ResultHolder)resultObject;

        focusListener = listener;

        owner.buildCategories(
                references,
                api,
                focusListener,
                panel,
                result);
    }
}
