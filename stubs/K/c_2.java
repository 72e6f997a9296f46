package K;

import android.os.Handler;

/** Stand-in for the media engine's bandwidth listener registration: a its handler, b the listener, c released. */
public final class c_2 {
    public final Handler a;
    public final Object b;
    public boolean c;

    public c_2(Handler handler, Object listener) {
        this.a = handler;
        this.b = listener;
    }
}
