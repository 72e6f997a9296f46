/*
 * Runs on a worker thread to add one named screen preset (width and height percent plus x and y
 * offset) to the stored preset archive and upload the result. It reads the owner's stored archive
 * through aspectConfig, parses it with VodParser, builds the new JSON with
 * PlayerModuleView.buildScreenPresetsJson, and uploads it through the given ApiClient. It then
 * posts an ArchiveLoadTask carrying that JSON to the owner's handler. If a RuntimeException
 * escapes these steps, it logs a warning and posts an ActionRunnable with mode 1 to the handler.
 */
package app.player;

import android.util.Log;
import app.api.ApiClient;
import java.util.Collections;
import java.util.List;

public final class ArchiveSyncTask implements Runnable {
    public final int widthPercent;
    public final int offsetX;
    public final int offsetY;
    public final int heightPercent;
    public final ApiClient archive;
    public final String name;
    public final PlayerModuleView owner;

    public ArchiveSyncTask(PlayerModuleView owner, String name, int widthPercent, int heightPercent, int offsetX, int offsetY, ApiClient archive) {
        this.owner = owner;
        this.name = name;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.archive = archive;
    }

    @Override
    public final void run() {
        PlayerModuleView owner = this.owner;
        String name = this.name;
        int widthPercent = this.widthPercent;
        int heightPercent = this.heightPercent;
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;
        ApiClient archive = this.archive;

        try {
            ApiClient aspectConfig = owner.aspectConfig;
            List entries;
            // Without an aspectConfig, the JSON is built from an empty entry list, so only the
            // values of this task go into it.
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

            // The same string is uploaded and handed to ArchiveLoadTask, so the view loads exactly
            // what was sent without fetching the archive again.
            String json = PlayerModuleView.buildScreenPresetsJson(entries, name, widthPercent, heightPercent, offsetX, offsetY);
            archive.uploadClientData(json);
            owner.postToHandler(new ArchiveLoadTask(owner, json, 0));
        } catch (RuntimeException e) {
            Log.w("PlayerModuleView", "Failed to sync custom aspect archive: " + e.getMessage());
            owner.postToHandler(new ActionRunnable(owner, 1));
        }

    }
}
