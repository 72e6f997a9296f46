package collect;

import app.ui.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/** Checks and views over collections. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    // A negative expected size is a caller's error.
    public static int checkSize(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    // Each element mapped through the function, in order.
    public static List transform(List list, MediaHelper function) {
        ArrayList out = new ArrayList(list.size());
        for (Object element : list) {
            out.add(function.apply(element));
        }
        return out;
    }
}
