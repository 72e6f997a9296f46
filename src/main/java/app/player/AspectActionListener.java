/*
 * Handles clicks on the three actions of one saved preset entry, chosen by mode. Mode 0 copies the
 * entry's width, height, offsets and name onto the owner and refreshes its info text. Mode 1 opens
 * a text panel prefilled with the entry's name, whose result goes to an AspectRenameConsumer. Any
 * other mode starts a named thread running a BackgroundTask of kind 7 with the entry id and the
 * owner's aspectConfig.
 */
package app.player;

import android.view.View;
import app.api.ApiClient;
import app.playback.BackgroundTask;
import app.ui2.TextInputAction;

public final class AspectActionListener implements View.OnClickListener {
    public final ArchiveEntry entry;
    public final PlayerModuleView owner;
    public final int mode;

    public AspectActionListener(PlayerModuleView owner, ArchiveEntry entry, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                PlayerModuleView owner = this.owner;
                // getClass() throws a NullPointerException when owner is null, so a null owner
                // fails here before any field is touched.
                owner.getClass();
                ArchiveEntry entry = this.entry;
                // A null entry leaves the owner unchanged.
                if (entry != null) {
                    owner.widthPercent = entry.widthPercent;
                    owner.heightPercent = entry.heightPercent;
                    owner.offsetX = entry.offsetX;
                    owner.offsetY = entry.offsetY;
                    owner.aspectName = entry.name;
                    owner.refreshInfoText();
                }
                return;
            }
            case 1: {
                // Modes 1 and 2 read the entry's fields directly and require a non-null entry.
                ArchiveEntry entry = this.entry;
                String name = entry.name;
                PlayerModuleView owner = this.owner;
                AspectRenameConsumer renameConsumer = new AspectRenameConsumer(
                        owner,
                        entry
                );
                owner.showCustomPanel("重命名存档", new TextInputAction(owner, name, renameConsumer, 5));
                return;
            }
            default: {
                String id = this.entry.id;
                PlayerModuleView owner = this.owner;
                ApiClient aspectConfig = owner.aspectConfig;
                // With no aspectConfig, no thread is started and the click has no effect.
                if (aspectConfig != null) {
                    String threadName = "sunshine-custom-aspect-delete";
                    BackgroundTask deleteTask = new BackgroundTask(
                            owner, aspectConfig, id, 7
                    );
                    (new Thread(deleteTask, threadName)).start();
                }
            }
        }
    }
}
