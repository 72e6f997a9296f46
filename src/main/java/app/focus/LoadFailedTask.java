/*
 * Failure action for the category module load in LoadTask; it shows one fixed status text in a
 * KeyAwareLayout through TvUtils.showStatus. Both branches of run pass identical arguments, so
 * mode does not change the outcome.
 */
package app.focus;

import app.image.TvUtils;

import android.content.Context;

// Shows the load-failed status in a panel.

public final class LoadFailedTask implements Runnable
{
    public final int mode;

    public final Context context;

    /**
     * Same KeyAwareLayout that LoadTask filled with its loading status, so the failure text goes
     * to the panel where that status was.
     */
    public final KeyAwareLayout layout;

    public LoadFailedTask(
            Context references,
            KeyAwareLayout target,
            int operationType)
    {
        mode = operationType;

        context = references;
        layout = target;
    }

    @Override
    public void run()
    {
        KeyAwareLayout target;
        Context references;

        if(mode != 0)
        {
            target = layout;
            references = context;

            TvUtils.showStatus(
                    references,
                    target,
                    "\u52A0\u8F7D\u5931\u8D25");

            return;
        }

        target = layout;
        references = context;

        TvUtils.showStatus(
                references,
                target,
                "\u52A0\u8F7D\u5931\u8D25");
    }
}
