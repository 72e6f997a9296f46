/*
 * Danmaku view that reacts to a size change by resizing the config's renderer, refreshing the item
 * factory and sending message 2 to its draw handler. When the width changes and the handler has a
 * task, it runs under that task's lock. There it maps every item of the task's list, through x_2
 * with the task's time and the old and new widths, into a new list stored in task.r. The task is
 * then flagged through s.
 */
package app.player;

import android.content.Context;
import app.danmaku.DanmakuMaster;
import app.model.DanmakuCollection;
import app.render.DanmakuConfig;
import app.render.DanmakuItemFactory;
import app.render.DanmakuList;
import app.danmaku.DanmakuRenderer;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.x_2;
import master.flame.danmaku.controller.y_2;

public final class DanmakuSurfaceView extends DanmakuMaster {
    public boolean sizeChanged;

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public final void resizeDanmaku(int width, int height, DanmakuConfig config) {
        DrawHandler handler = this.handler;
        y_2 task;
        // A view with no draw handler leaves the task null, and the size check below skips the
        // whole resize.
        if (handler == null) {
            task = null;
        } else {
            task = handler.k;
        }

        if (handler != null && config != null) {
            DanmakuRenderer renderer = config.renderer;
            // Zero or negative sizes are ignored, and so is a size equal to the renderer's current
            // one, so repeated layouts at one size do nothing.
            if (renderer != null && width > 0 && height > 0) {
                int oldWidth = renderer.width;
                if (oldWidth != width || renderer.height != height) {
                    if (task != null) {
                        synchronized (task) {
                            // On a width change, rebuild the item list from the old and new widths
                            if (oldWidth > 0 && width > 0 && oldWidth != width) {
                                DanmakuCollection items = task.j.a();
                                DanmakuList remapped = new DanmakuList(4, 0);
                                long time = task.f.a;
                                x_2 remap = new x_2(time, oldWidth, width, remapped);
                                ((DanmakuList) items).forEach(remap);
                                task.r = remapped;
                            }
                        }
                    }

                    // The renderer gets the new size before the factory is updated with the same
                    // config.
                    config.renderer.setSize(width, height);
                    DanmakuItemFactory factory = config.itemFactory;
                    factory.config = config;
                    factory.update(1, 0, config);
                    if (task != null) {
                        task.s = true;
                    }

                    // The message is sent only after the renderer, factory and task have been
                    // updated.
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }
}
