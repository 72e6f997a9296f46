/*
 * Click handler for the two chips of ClearHistoryDialog's confirmation card. Mode 0 only closes
 * the card, and any other mode closes it and then runs whatever action was pending.
 */
package app.history.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final ClearHistoryDialog dialog;

    public ButtonClickListener(ClearHistoryDialog clearHistoryDialog, int i) {
        this.mode = i;
        this.dialog = clearHistoryDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismissPanel();
                break;
            default:
                ClearHistoryDialog clearHistoryDialog = this.dialog;
                // The action is read before dismissPanel because that call sets pendingAction to
                // null. Reading it afterwards would always give null, and a confirmed action would
                // never run.
                HistoryAction historyAction = clearHistoryDialog.pendingAction;
                clearHistoryDialog.dismissPanel();
                if (historyAction != null) {
                    historyAction.run();
                    break;
                }
                break;
        }
    }
}
