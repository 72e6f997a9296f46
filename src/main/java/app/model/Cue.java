package app.model;

import app.player.GradientStyle;

/**
 * One danmaku (bullet comment) on screen: its text and paint values, when it shows and for how
 * long, and the box it was laid out in. The type is the render type the item factory made it for:
 * 1 scrolls right to left, 6 left to right, 5 stays at the top and 4 at the bottom.
 */
public final class Cue {
    public final int type;
    public String text = "";
    public int textSize;
    public int textColor;
    public int strokeColor;
    public long startMs;
    public long timeOffset;
    public long duration;
    public long lifetime;
    public int priority;
    public boolean locked;
    public int viewWidth;
    public int viewHeight;
    // The measured text box; x and y place its top left corner once the cue is laid out.
    public float width;
    public float height;
    public float x;
    public float y;
    public GradientStyle style;

    public Cue(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** When the cue first shows, in ms of playback. */
    public long getTime() {
        return startMs + timeOffset;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }
}
