/*
 * Deferred focus step for ClearHistoryDialog. Mode 0 reruns the dialog's focus choice through
 * isRefreshing, and any other mode asks the cancel chip for focus directly, without
 * requestFocusSafely's checks.
 */
package app.history.ui;

public final class FocusRunnable implements Runnable {
    public final int mode;
    public final ClearHistoryDialog dialog;

    public FocusRunnable(ClearHistoryDialog clearHistoryDialog, int i) {
        this.mode = i;
        this.dialog = clearHistoryDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.dialog.isRefreshing();
                break;
            default:
                this.dialog.cancelButton.requestFocus();
                break;
        }
    }
}
