package keys;

import com.peldevia.tvbox.R;

/** The view tag under which a view keeps its listeners for keys no view handled. */
public final class KeyTagKeys {
    public static final int value = R.id.pending_keys;
}
