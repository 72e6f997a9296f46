/*
 * Executor that posts commands to either a home layout or a Handler, chosen by id.
 */
package app.home2;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final int id;
    public final Object tab_id;

    public HandlerExecutor(final int i, final Object o) {
        id = i;
        tab_id = o;
    }

    @Override
    public final void execute(final Runnable command) {
        switch (id) {
            // Mode 0 requires the target to be a HomeLayout; the target's type must match the
            // mode, or the cast throws.
            case 0:
                ((HomeLayout) tab_id).post(command);
                return;
            // Any other id requires an android.os.Handler target.
            default:
                ((Handler) tab_id).post(command);
        }
    }
}
