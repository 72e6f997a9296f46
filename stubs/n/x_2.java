package n;

import android.os.Handler;

/** Stand-in for the media engine's handler wrapper: a is the handler it sends to. */
public final class x_2 {
    public final Handler a;

    public x_2(Handler handler) {
        this.a = handler;
    }

    /** A message not yet bound to a handler; its caller sets a. */
    public static w_2 b() {
        return new w_2();
    }

    public w_2 a(int what, Object obj) {
        w_2 message = new w_2();
        message.a = a.obtainMessage(what, obj);
        return message;
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }
}
