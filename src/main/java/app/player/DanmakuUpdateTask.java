/*
 * Self-reposting runnable. Each run first checks that the overlay's taskSeq, config and flameView
 * still equal the values captured in the PlaceholderDrawable. It also checks that the surface's
 * handler and that handler's task are the ones captured at creation; if any differ, the run ends
 * without reposting. Otherwise it advances the shared iterator, setting each qualifying cue's
 * duration from the factory's ScaleEntry, indexed by line count. It posts itself to the controller
 * again while items remain. Starting a newer update or swapping the config or surface therefore
 * stops an older chain at its next run.
 */
package app.player;

import app.layout.LayoutFactory;
import app.model.Cue;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import app.render.ScaleEntry;
import app.ui2.PlaceholderDrawable;
import java.util.Iterator;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.y_2;

// Recomputes the scroll durations of upcoming scrolling danmaku in small, time-boxed batches
public final class DanmakuUpdateTask implements Runnable {
    public final DrawHandler controller;
    /**
     * The same iterator is used by every reposted run, so each batch continues where the last one
     * stopped.
     */
    public final Iterator iterator;
    /**
     * Only cues whose time is later than this value get a new duration.
     */
    public final long deadline;
    public final PlayerSourceSelector config;
    public final y_2 view;
    public final DanmakuSurfaceView owner;
    public final PlaceholderDrawable state;

    public DanmakuUpdateTask(
            DanmakuSurfaceView owner,
            PlaceholderDrawable state,
            DrawHandler controller,
            y_2 view,
            Iterator iterator,
            long deadline,
            PlayerSourceSelector config) {
        this.owner = owner;
        this.state = state;
        this.controller = controller;
        this.view = view;
        this.iterator = iterator;
        this.deadline = deadline;
        this.config = config;
    }

    @Override
    public final void run() {
        PlaceholderDrawable state = this.state;
        DanmakuOverlayView danmakuView = (DanmakuOverlayView) state.owner;
        int kind = state.kind;
        DanmakuConfig target = (DanmakuConfig) state.target;
        DanmakuSurfaceView callback = (DanmakuSurfaceView) state.callback;
        // Stop when a newer update or another surface has taken over
        if (kind == danmakuView.taskSeq && danmakuView.config == target && danmakuView.flameView == callback) {
            DrawHandler current = this.owner.handler;
            DrawHandler controller = this.controller;
            // If the handler or its task has been replaced since this task was created, the rest
            // of the work is dropped.
            if (current == controller && controller.k == this.view) {
                // The count == 0 test lets the first item through whatever the elapsed time, so
                // each run advances at least one item.
                long startNanos = System.nanoTime();
                // At most 64 items and about 1 ms per batch
                for (int count = 0; this.iterator.hasNext() && count < 64 && (count == 0 || System.nanoTime() - startNanos < 1000000L); count++) {
                    Cue cue = (Cue) this.iterator.next();
                    // Only types 1 and 6 are changed; skipped cues still count toward the 64-item
                    // limit.
                    if (cue != null && cue.getTime() > this.deadline && (cue.getType() == 1 || cue.getType() == 6)) {
                        GradientStyle style = cue.style;
                        // An inactive style is treated as no style, which gives line count 0.
                        if (!LayoutFactory.isActive(style)) {
                            style = null;
                        }
                        int lineCount;
                        if (style == null) {
                            lineCount = 0;
                        } else {
                            lineCount = style.lineCount;
                        }
                        PlayerSourceSelector config = this.config;
                        DanmakuItemFactory factory = (DanmakuItemFactory) config.screen;
                        // allowFallback forces line count 0 even when the style has one.
                        if (config.allowFallback) {
                            lineCount = 0;
                        }

                        ScaleEntry scale = factory.scaleEntry;
                        // Without a ScaleEntry on the factory, one is created from the config's
                        // scroll speed factor, or from 1.0 when the factory has no config.
                        if (scale == null) {
                            DanmakuConfig factoryConfig = factory.config;
                            float speedFactor;
                            if (factoryConfig == null) {
                                speedFactor = 1.0F;
                            } else {
                                speedFactor = factoryConfig.scrollSpeedFactor;
                            }

                            scale = factory.createScale(speedFactor);
                        }

                        cue.duration = scale.durations[DanmakuItemFactory.indexFor(lineCount)];
                    }
                }

                // Reposting, rather than looping on, returns control to the handler's thread
                // between batches so other messages can run.
                if (this.iterator.hasNext()) {
                    this.controller.post(this);
                }
            }
        }
    }
}
