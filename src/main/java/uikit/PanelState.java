package uikit;

/** Which of the player's side panels are open while the panel host is active. */
public final class PanelState {
    public boolean active;
    public boolean pickerOpen;
    public boolean episodesOpen;
}
