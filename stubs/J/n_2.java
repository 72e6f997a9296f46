package J;

import android.content.Context;

/** Stand-in for the media engine's renderers factory: g enables decoder fallback, j is the codec selector. */
public final class n_2 {
    public final Context context;
    public boolean g;
    public Object j;

    public n_2(Context context) {
        this.context = context;
    }
}
