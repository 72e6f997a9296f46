package master.flame.danmaku.controller;

/**
 * Stand-in for the danmaku engine's draw callback: told once the draw task has built its cues
 * and the handler can start.
 */
public interface r_2 {
    void prepared();
}
