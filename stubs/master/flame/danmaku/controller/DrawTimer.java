package master.flame.danmaku.controller;

/** Stand-in for the danmaku engine's timer: a holds the playback time, in ms, being drawn. */
public final class DrawTimer {
    public long a;
}
