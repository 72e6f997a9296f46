package n;

import android.os.Message;

/** Stand-in for the media engine's pooled message: a is the Android message, b() sends it. */
public final class w_2 {
    public Message a;

    public void b() {
        Message message = a;
        a = null;
        message.sendToTarget();
    }
}
