/*
 * Runnable that re-reads archive entries from archivePath through VodParser and replaces the
 * owner's danmakuList with them. It then reports the outcome on the owner's status line. Mode 0
 * also writes the second status line and schedules the controls to hide. Any other mode instead
 * calls applyCustomAspect(false). The settings page reads the same danmakuList to build its
 * archive rows.
 */
package app.player;

import java.util.ArrayList;

public final class ArchiveLoadTask implements Runnable {
    public final int mode;
    public final PlayerModuleView owner;
    public final String archivePath;

    public ArchiveLoadTask(PlayerModuleView owner, String archivePath, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.archivePath = archivePath;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ArrayList<ArchiveEntry> aspectEntries = VodParser.parseEntries(this.archivePath);
                this.owner.danmakuList = aspectEntries;
                this.owner.setStatusText("画面尺寸已同步");
                this.owner.setStatusText2("画面尺寸已同步");
                this.owner.scheduleHideControls();
                break;
            default:
                ArrayList<ArchiveEntry> entries = VodParser.parseEntries(this.archivePath);
                this.owner.danmakuList = entries;
                this.owner.setStatusText("存档已重命名");
                this.owner.applyCustomAspect(false);
                break;
        }
    }
}
