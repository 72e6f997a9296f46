/*
 * Consumer whose index picks its action: 0 to 3 store the received TextView into that slot of a
 * TextView array held as target, and any other index treats target as a PlayerModuleView, records
 * the value as its aspectName and opens the panel for saving that aspect. target must have the
 * type its index expects, or the cast throws ClassCastException.
 */
package app.player;

import android.widget.TextView;

import java.util.function.Consumer;

public final class TextSlotConsumer implements Consumer {
    public final int index;
    public final Object target;

    public TextSlotConsumer(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object t) {
        switch (this.index) {
            case 0:
                ((TextView[]) this.target)[0] = (TextView) t;
                return;
            case 1:
                ((TextView[]) this.target)[1] = (TextView) t;
                return;
            case 2:
                ((TextView[]) this.target)[2] = (TextView) t;
                return;
            case 3:
                ((TextView[]) this.target)[3] = (TextView) t;
                return;
            default:
                PlayerModuleView screen = (PlayerModuleView) this.target;
                screen.aspectName = (String) t;
                // The panel offers three options with the second preselected, and the answer goes
                // to AspectSettingsCallbacks built with 4.
                screen.showOptionsPanel("保存画面尺寸", new String[]{"重命名", "本地保存", "上传云端"}, "本地保存", new AspectSettingsCallbacks(screen, 4));
                return;
        }
    }
}
