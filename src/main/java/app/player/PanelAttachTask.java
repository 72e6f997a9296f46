/*
 * Runnable that moves focus to a TextChip. Kind 0, from the constructor taking an owner that is
 * not kept, goes through PlayerModuleView.forceFocus. Kind 1 calls requestFocus directly.
 */
package app.player;

import app.image.TextChip;

public final class PanelAttachTask implements Runnable {
    public final TextChip view;
    public final int kind;

    public PanelAttachTask(PlayerModuleView owner, TextChip target) {
        this.kind = 0;
        this.view = target;
    }

    public PanelAttachTask(TextChip target) {
        this.kind = 1;
        this.view = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PlayerModuleView.forceFocus(this.view);
                return;
            }
            default: {
                view.requestFocus();
                return;
            }
        }
    }
}
