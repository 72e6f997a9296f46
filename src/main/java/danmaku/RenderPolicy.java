package danmaku;

/**
 * How the danmaku overlay caches drawn items. The overlay uses the default policy only; the config
 * keeps it so that another one could be set.
 */
public final class RenderPolicy {
    public static final RenderPolicy DEFAULT = new RenderPolicy();
}
