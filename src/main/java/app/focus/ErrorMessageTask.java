/*
 * Writes a fixed status text into a LinearLayout through TvUtils.showStatus, choosing the text by
 * mode. Modes 2 and 5 share one text, and every other value, including 0 and anything outside 1 to
 * 6, shows the other. The context and layout are captured at construction and read only inside
 * run. That lets the task be handed to a loader as a failure action and executed later; LoadTask
 * does this with mode 0.
 */
package app.focus;

import app.image.TvUtils;

import android.content.Context;
import android.widget.LinearLayout;

// Shows a load-failed or operation-failed status in a layout.

public final class ErrorMessageTask implements Runnable
{
    /**
     * Only selects which of the two texts is shown; LoadTask passes 0, which falls to the default
     * branch.
     */
    public final int mode;

    public final Context context;

    public final LinearLayout layout;

    public ErrorMessageTask(
            Context references,
            LinearLayout target,
            int type)
    {
        mode = type;

        context = references;
        layout = target;
    }

    @Override
    public void run()
    {
        LinearLayout destination;
        Context references;

        // Cases 1, 3, 4 and 6 do exactly what default does; only cases 2 and 5 pass a different
        // text.
        switch(mode)
        {
            case 1:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u52A0\u8F7D\u5931\u8D25");

                    return;
                }

            // Shows the second text, the same call that case 5 makes.
            case 2:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u64CD\u4F5C\u5931\u8D25");

                    return;
                }

            case 3:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u52A0\u8F7D\u5931\u8D25");

                    return;
                }

            case 4:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u52A0\u8F7D\u5931\u8D25");

                    return;
                }

            case 5:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u64CD\u4F5C\u5931\u8D25");

                    return;
                }

            case 6:
                {
                    destination = layout;
                    references = context;

                    TvUtils.showStatus(
                            references,
                            destination,
                            "\u52A0\u8F7D\u5931\u8D25");

                    return;
                }

            // Reached for 0, negatives and anything above 6, all of which get the same text as
            // modes 1, 3, 4 and 6.
            default:
                destination = layout;
                references = context;

                TvUtils.showStatus(
                        references,
                        destination,
                        "\u52A0\u8F7D\u5931\u8D25");
        }
    }
}
