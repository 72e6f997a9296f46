package app.player;

/**
 * Picks a player engine from the core menu by its label; the label's position in
 * VodParser.playerTypes plus one is the engine type switchPlayerType takes.
 */
public final class ActionCallback implements StringMatcher {
    public final PlayerModuleView host;
    public final boolean fullscreen;

    public ActionCallback(PlayerModuleView host, boolean fullscreen) {
        this.host = host;
        this.fullscreen = fullscreen;
    }

    @Override
    public boolean matches(String label) {
        String[] types = VodParser.playerTypes;
        int type = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i].equalsIgnoreCase(label)) {
                type = i + 1;
                break;
            }
        }
        // The fullscreen menu keeps the chosen type as the selection, like the settings panel does.
        host.switchPlayerType(type, label, false, fullscreen);
        return true;
    }
}
