package app.image;

import java.io.File;
import java.io.FileFilter;

public final class RegularFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // Null entries and directories are rejected. Only paths that exist as plain files pass.
        return file != null && file.isFile();
    }
}
