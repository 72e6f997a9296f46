package app.player;

/** Type of PlayerModuleView's field for an overlay panel slot (popupPanel, overlayPanel) that no path fills yet. */
public final class OverlayPanel {
}
