package master.flame.danmaku.controller;

/** Stand-in for the danmaku engine's display: the size the draw handler lays cues out in. */
public final class DisplaySize {
    public int v;
    public int height;
}
