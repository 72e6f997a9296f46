/*
 * Maps each File to the long returned by its lastModified call.
 */
package app.image;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction<File> {
    @Override
    public long applyAsLong(File value) {
        return value.lastModified();
    }
}
