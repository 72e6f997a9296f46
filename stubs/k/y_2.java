package k;

import java.util.HashSet;

/** Stand-in for the media engine's library info: a the registered module names, b them joined. */
public final class y_2 {
    public static final HashSet a = new HashSet();
    public static String b = "media3.common";
}
