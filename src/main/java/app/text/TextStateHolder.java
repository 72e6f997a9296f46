package app.text;

import app.image.TvUtils;

public final class TextStateHolder extends TvUtils {
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    public static volatile TextStateHolder instance;
    public Object payload;
}
