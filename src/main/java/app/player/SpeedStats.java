package app.player;

/** The network speed text PlayerModuleView.getSpeedText shows, such as "2.0MB/s". */
public final class SpeedStats {
    public String text = "";
}
