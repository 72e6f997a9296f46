package audio.frame;

/**
 * The state of the danmaku frame being drawn, handed to each filter that decides whether a cue is
 * shown in it.
 */
public final class RenderFrame {
}
