package J;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Stand-in for the media engine's track selection parameters: a, b, d the maximum video width,
 * height and bitrate, t whether they apply, r the overrides by track group, and the disabled
 * track types.
 */
public final class j_2 {
    public int a = Integer.MAX_VALUE;
    public int b = Integer.MAX_VALUE;
    public int d = Integer.MAX_VALUE;
    public boolean t;
    public HashMap r = new HashMap();
    public HashSet disabledTypes = new HashSet();

    public j_2 copy() {
        j_2 copy = new j_2();
        copy.a = a;
        copy.b = b;
        copy.d = d;
        copy.t = t;
        copy.r = new HashMap(r);
        copy.disabledTypes = new HashSet(disabledTypes);
        return copy;
    }

    /** Drops the overrides of groups of this track type. */
    public void b(int trackType) {
        for (Iterator iterator = r.keySet().iterator(); iterator.hasNext(); ) {
            if (((app.core.P_2) iterator.next()).c == trackType) {
                iterator.remove();
            }
        }
    }

    public void c(int trackType, boolean disabled) {
        if (disabled) {
            disabledTypes.add(trackType);
        } else {
            disabledTypes.remove(trackType);
        }
    }
}
