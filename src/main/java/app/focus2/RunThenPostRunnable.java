/*
 * Runnable that runs a task on the calling thread and then posts a follow-up to the layout, so the
 * follow-up runs on the UI thread. If the task throws a RuntimeException, the follow-up is skipped
 * and an ErrorMessageTask for the same layout is posted instead. Mode 0 passes it 2 and other
 * modes pass 5.
 */
package app.focus2;

import app.focus.ErrorMessageTask;

import android.content.Context;
import android.widget.LinearLayout;

public final class RunThenPostRunnable implements Runnable {
    public final Runnable action;
    public final LinearLayout layout;
    public final Runnable onDone;
    public final Context context;
    public final int mode;

    public RunThenPostRunnable(Runnable action, LinearLayout layout, Runnable onDone, Context context, int mode) {
        this.mode = mode;
        this.action = action;
        this.layout = layout;
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Runnable action = this.action;
                LinearLayout layout = this.layout;
                Runnable onDone = this.onDone;
                // The post call sits inside the try as well, so a RuntimeException from post
                // itself also leads to the error task being posted.
                try {
                    action.run();
                    layout.post(onDone);
                    return;
                } catch (RuntimeException e) {
                    layout.post(new ErrorMessageTask(this.context, layout, 2));
                    return;
                }
            default:
                Runnable action2 = this.action;
                LinearLayout layout2 = this.layout;
                Runnable onDone2 = this.onDone;
                try {
                    action2.run();
                    layout2.post(onDone2);
                    return;
                } catch (RuntimeException e2) {
                    layout2.post(new ErrorMessageTask(this.context, layout2, 5));
                    return;
                }
        }
    }
}
