package app.player;

import android.util.Log;
import app.api.ApiClient;
import java.util.Collections;
import java.util.List;

/**
 * Background job that builds JSON from the stored entries plus this name and rectangle, then
 * uploads it.
 */
public final class ArchiveSyncTask implements Runnable {
    public final int x;
    public final int width;
    public final int height;
    public final int y;
    public final ApiClient archive;
    public final String name;
    public final PlayerModuleView owner;

    public ArchiveSyncTask(PlayerModuleView owner, String name, int x, int y, int width, int height, ApiClient archive) {
        this.owner = owner;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.archive = archive;
    }

    @Override
    public final void run() {
        PlayerModuleView owner = this.owner;
        String name = this.name;
        int x = this.x;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        ApiClient archive = this.archive;

        try {
            // Entries are read through the owner's current config but written through the archive
            // passed in.
            ApiClient aspectConfig = owner.aspectConfig;
            List entries;
            if (aspectConfig == null) {
                entries = Collections.EMPTY_LIST;
            } else {
                // An unreadable stored archive is treated as empty
                String stored = aspectConfig.fetchClientData();
                try {
                    entries = VodParser.parseEntries(stored);
                } catch (RuntimeException e) {
                    entries = Collections.EMPTY_LIST;
                }
            }

            String json = PlayerModuleView.buildScreenPresetsJson(entries, name, x, y, width, height);
            archive.uploadClientData(json);
            // Results return through the owner's handler. Success posts the uploaded JSON, and any
            // runtime failure posts ActionRunnable mode 1.
            owner.postToHandler(new ArchiveLoadTask(owner, json, 0));
        } catch (RuntimeException e) {
            Log.w("PlayerModuleView", "Failed to sync custom aspect archive: " + e.getMessage());
            owner.postToHandler(new ActionRunnable(owner, 1));
        }

    }
}
