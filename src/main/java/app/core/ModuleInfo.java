/*
 * Process-wide registry of module names that also keeps them joined in one display string. The
 * string starts with a fixed first entry, and each distinct new name is appended after a comma.
 */
package app.core;

import java.util.HashSet;

public abstract class ModuleInfo {
    public static final HashSet<String> modules = new HashSet<>();
    public static String moduleNames = "media3.common";

    public static synchronized void addModule(String moduleName) {
        // HashSet.add returns false for a duplicate, so a name is appended at most once;
        // synchronized keeps the set and the string in step across threads.
        if (modules.add(moduleName)) {
            moduleNames = moduleNames + ", " + moduleName;
        }
    }
}
