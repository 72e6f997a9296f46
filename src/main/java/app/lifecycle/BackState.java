package app.lifecycle;

/** Flags that back handling shares between key dispatch, the back callback and a panel. */
public final class BackState {
    public boolean downConsumed;
    public boolean ignoreNextBack;
    public boolean exitRequested;
    public boolean panelVisible;
    public boolean exitDialogVisible;
}
