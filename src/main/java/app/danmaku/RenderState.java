package app.danmaku;

import java.util.HashMap;
import java.util.Map;

/** Paint state shared by one renderer's draws: alpha and text scale, and measured text sizes. */
public final class RenderState {
    public boolean alphaEnabled;
    public int alpha = 255;
    public boolean scaleEnabled;
    public float scale = 1.0F;
    // Measured sizes are only valid for one scale, so the caller clears this when the scale moves.
    public final Map measuredCache = new HashMap();
}
