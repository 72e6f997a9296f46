/*
 * Long-press listener that calls the owner's skipTime with the stored position, passing true in
 * mode 0 and false in any other mode; it always consumes the long press by returning true.
 */
package app.player;

import android.view.View;

public final class LongPressListener implements View.OnLongClickListener {
    public final PlayerModuleView owner;
    public final int position;
    public final int mode;

    public LongPressListener(PlayerModuleView owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0: {
                PlayerModuleView owner = this.owner;
                owner.skipTime(this.position, true);
                return true;
            }

            default: {
                int position = this.position;
                PlayerModuleView owner = this.owner;
                owner.skipTime(position, false);
                return true;
            }
        }
    }
}
