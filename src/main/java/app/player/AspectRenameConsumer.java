/*
 * Receives the text entered in the rename panel and starts a thread named
 * sunshine-custom-aspect-rename running a ViewUpdater of kind 4 with the owner's aspectConfig, the
 * entry id and the new text.
 */
package app.player;

import app.account.ui.ViewUpdater;
import app.api.ApiClient;
import java.util.function.Consumer;

public final class AspectRenameConsumer implements Consumer {
    public final ArchiveEntry entry;
    public final PlayerModuleView owner;

    public AspectRenameConsumer(PlayerModuleView owner, ArchiveEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void accept(Object newValue) {
        PlayerModuleView owner = this.owner;
        ArchiveEntry entry = this.entry;
        // The value must be a String, or the cast throws ClassCastException.
        String text = (String) newValue;

        String id = entry.id;
        ApiClient aspectConfig = owner.aspectConfig;
        // Without an aspectConfig, the rename is dropped and no thread starts.
        if (aspectConfig == null) {
            return;
        }
        ViewUpdater renameTask = new ViewUpdater(owner, aspectConfig, id, text, 4);
        (new Thread(renameTask, "sunshine-custom-aspect-rename")).start();
    }
}
