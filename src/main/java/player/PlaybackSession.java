package player;

/**
 * The playback session a player listener is told about; EMPTY stands for no session, which a
 * listener applies in place of null.
 */
public final class PlaybackSession {
    public static final PlaybackSession EMPTY = new PlaybackSession();
}
