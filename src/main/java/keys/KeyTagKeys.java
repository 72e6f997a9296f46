package keys;

/** The view tag under which a view keeps its listeners for keys no view handled. */
public final class KeyTagKeys {
    public static final int value = 2131034196;
}
