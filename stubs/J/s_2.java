package J;

import android.content.Context;

/** Stand-in for the media engine's track selector: b() copies its parameters, i() sets them. */
public final class s_2 {
    public final Context context;
    public j_2 parameters = new j_2();

    public s_2(Context context) {
        this.context = context;
    }

    public j_2 b() {
        return parameters.copy();
    }

    public void i(j_2 newParameters) {
        parameters = newParameters.copy();
    }
}
