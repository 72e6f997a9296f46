/*
 * Acts as a settings callback for the player, with one object serving four roles: stepping the
 * danmaku duration, acting on a tapped panel label, building a numeric input field and flipping a
 * danmaku flag chosen by mode. Every method works on fields of the shared PlayerModuleView host.
 * The danmaku setters persist through saveDanmakuSettings and then show danmakuSummary as status
 * text.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

import app.account.ui.ShowKeyboardTask;
import app.api.ApiClient;
import app.ui2.TextInputAction;
import ui.ViewUtils;

public final class AspectSettingsCallbacks implements ValueFormatter, ToggleCallback, ViewFactory, StringMatcher {
    public final PlayerModuleView host;
    public final int mode;

    public AspectSettingsCallbacks(PlayerModuleView host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public String formatValue(boolean increase) {
        PlayerModuleView host = this.host;
        // The duration moves by one and is clamped to 2..30, so increase at 30 stays 30 and
        // decrease at 2 stays 2. It is saved before the formatted value is returned.
        host.danmakuDuration = Math.max(2, Math.min(30, host.danmakuDuration + (increase ? 1 : -1)));
        host.saveDanmakuSettings();
        host.setStatusText(host.danmakuSummary());
        return String.format(Locale.CHINA, "%.1f \u79d2", Float.valueOf(host.danmakuDuration));
    }

    @Override
    public boolean matches(String label) {
        PlayerModuleView host = this.host;
        // The first label opens a text input panel prefilled with the current aspect name, and
        // TextSlotConsumer takes the result. This is the only path that returns false.
        if ("\u91cd\u547d\u540d".equals(label)) {
            String customName = host.aspectName;
            TextSlotConsumer consumer = new TextSlotConsumer(4, host);
            host.showCustomPanel("\u91cd\u547d\u540d\u5f53\u524d\u65b9\u6848", new TextInputAction(host, customName, consumer, 5));
            return false;
        }
        if ("\u4e0a\u4f20\u4e91\u7aef".equals(label)) {
            ApiClient client = host.aspectConfig;
            // With no aspect config client the upload is skipped, yet true is still returned.
            if (client == null) {
                return true;
            }
            // The values are copied on the calling thread, so the background sync uses the ones
            // taken at this moment even if the host fields change later.
            int width = host.widthPercent;
            int height = host.heightPercent;
            int offsetX = host.offsetX;
            int offsetY = host.offsetY;
            String name = host.aspectName;
            new Thread(new ArchiveSyncTask(host, name, width, height, offsetX, offsetY, client), "sunshine-custom-aspect-sync").start();
            return true;
        }
        // Any other label saves the frame locally. The context comes from the first non-null of
        // two host views; with neither view, or with a blank source name, nothing is written.
        Context context = null;
        if (host.anchorView4 != null) {
            context = host.anchorView4.getContext();
        } else if (host.controlsLayer != null) {
            context = host.controlsLayer.getContext();
        }
        // The key prefix comes from the configured name, or from the video title when the trimmed
        // name is empty.
        String rawSource = PlayerModuleView.trimToEmpty(host.config.name);
        if (rawSource.isEmpty()) {
            rawSource = host.getVideoTitle();
        }
        String labelName = host.aspectName;
        int width = host.widthPercent;
        int height = host.heightPercent;
        int offsetX = host.offsetX;
        int offsetY = host.offsetY;
        String customName = (labelName == null || labelName.trim().isEmpty())
                ? VodParser.customName(0)
                : labelName.trim();
        // Width and height percents are clamped to 10..200, so 250 is stored as 200 and 5 as 10.
        // Offsets are stored as they are, and a blank name becomes VodParser.customName(0).
        int widthPercent = Math.max(10, Math.min(200, width));
        int heightPercent = Math.max(10, Math.min(200, height));
        if (context != null && !(rawSource == null ? "" : rawSource.trim()).isEmpty()) {
            String prefix = VodParser.buildVodPrefix(rawSource);
            context.getApplicationContext().getSharedPreferences("sunshine_player_custom_aspect", 0).edit()
                    .putBoolean(prefix + "saved", true)
                    .putString(prefix + "name", customName)
                    .putInt(prefix + "mode", 3)
                    .putInt(prefix + "width_percent", widthPercent)
                    .putInt(prefix + "height_percent", heightPercent)
                    .putInt(prefix + "offset_x", offsetX)
                    .putInt(prefix + "offset_y", offsetY)
                    .apply();
        }
        // The status lines and control hiding run whether or not anything was written.
        host.setStatusText("\u753b\u9762\u5c3a\u5bf8\u5df2\u672c\u5730\u4fdd\u5b58");
        host.setStatusText2("\u753b\u9762\u5c3a\u5bf8\u5df2\u672c\u5730\u4fdd\u5b58");
        host.scheduleHideControls();
        return true;
    }

    @Override
    public View createView(Context context, LinearLayout box) {
        // The field starts with retryCount2 raised to at least 1 and selects its text on focus, so
        // typing replaces it.
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(String.valueOf(Math.max(1, this.host.retryCount2)));
        input.setSelectAllOnFocus(true);
        // Input type 2 is TYPE_CLASS_NUMBER, IME option 6 is IME_ACTION_DONE and gravity 17 is
        // CENTER.
        input.setInputType(2);
        input.setImeOptions(6);
        input.setTextColor(-1);
        input.setHintTextColor(-8417627);
        input.setGravity(17);
        input.setBackground(PlayerModuleView.createPanelBackground(context));
        input.setTextSize(0, ViewUtils.scaleToScreenWidth(context, 22.0F));
        input.setOnEditorActionListener(new SubmitActionListener(this.host, input, box, 1));
        input.setOnFocusChangeListener(new FocusChangeHandler(this.host, input, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(context, 64.0F));
        params.topMargin = ViewUtils.scaleToScreenWidth(context, 18.0F);
        box.addView(input, params);
        // The keyboard request is posted to the field's queue, so it runs after the field has been
        // added to the box.
        input.post(new ShowKeyboardTask(this.host, input, 2));
        return input;
    }

    @Override
    public boolean toggle(boolean checked) {
        // Mode 1 writes the stroke flag and any other mode writes the massive-mode flag. Both
        // branches save, refresh the summary and return the flag as read back from the host.
        switch (mode) {
            case 1: {
                PlayerModuleView host = this.host;
                host.strokeEnabled = checked;
                host.saveDanmakuSettings();
                host.setStatusText(host.danmakuSummary());
                boolean result = host.strokeEnabled;
                return result;
            }
            default: {
                PlayerModuleView host = this.host;
                host.massiveMode = checked;
                host.saveDanmakuSettings();
                host.setStatusText(host.danmakuSummary());
                boolean result = host.massiveMode;
                return result;
            }
        }
    }

}
