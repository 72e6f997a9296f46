/*
 * Posted task that reports a playback error to the player view, but only while its token still
 * equals playbackRequestSerial, so errors from a superseded request are dropped. Both mode values
 * run the same check and call onPlaybackError.
 */
package app.player;

public final class PlayerErrorTask implements Runnable {
    public final int mode;
    public final PlayerModuleView owner;
    public final int token;
    public final RuntimeException error;

    public PlayerErrorTask(PlayerModuleView owner, int token, RuntimeException error, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerModuleView handler = this.owner;
                int requestToken = this.token;
                RuntimeException error = this.error;
                // For example, a task made for serial 4 does nothing once the view has moved on to
                // serial 5.
                if (requestToken == handler.playbackRequestSerial) {
                    handler.onPlaybackError(error);
                }
                return;
            default:
                PlayerModuleView handler2 = this.owner;
                int requestToken2 = this.token;
                RuntimeException error2 = this.error;
                if (requestToken2 == handler2.playbackRequestSerial) {
                    handler2.onPlaybackError(error2);
                }
                return;
        }
    }
}
