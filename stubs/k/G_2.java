package k;

/** Stand-in for the media engine's playback parameters: a is the speed. */
public final class G_2 {
    public final float a;

    public G_2(float speed) {
        this.a = speed;
    }
}
