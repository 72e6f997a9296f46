package k1;

/** Stand-in for the media engine's player-thread tasks, picked by kind (6: apply a playback info update). */
public final class s_2 implements Runnable {
    public final t.y_2 player;
    public final Object value;
    public final int kind;

    public s_2(t.y_2 player, Object value, int kind) {
        this.player = player;
        this.value = value;
        this.kind = kind;
    }

    public void run() {
        switch (kind) {
            case 6:
                player.applyUpdate((t.D_2) value);
                break;
            default:
                break;
        }
    }
}
