/*
 * Long-press handler for a menu button that resets the setting named by its tag. Menu type 6
 * restores speed 1.0 on the media player and on the danmaku views. Tags with the opening or ending
 * prefix clear that skip time and its handled flag. Each reset refreshes the source buttons, shows
 * a status message and schedules the controls to hide. Other tags return false, so the long press
 * is not consumed.
 */
package app.player;

import android.view.View;

import player.VideoPlayer;

public final class LongPressResetListener implements View.OnLongClickListener {
    public final PlayerModuleView owner;
    public final String tag;

    public LongPressResetListener(PlayerModuleView owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final boolean onLongClick(View view) {
        PlayerModuleView self = this.owner;
        String tag = this.tag;
        int resetAction = VodParser.getMenuType(tag);
        // The getMenuType check runs first, so a type-6 tag takes this branch even if it also
        // starts with an opening/ending prefix.
        if (resetAction == 6) {
            // danmakuSpeedFactor is set before it is read back into factor, so both danmaku views
            // receive 1.0.
            self.danmakuSpeedFactor = 1.0F;
            VideoPlayer vp = self.mediaPlayer;
            if (vp != null) {
                vp.setSpeed(1.0F);
            }
            DanmakuOverlayView dv = self.danmakuView;
            float factor = self.danmakuSpeedFactor;
            if (dv != null) {
                dv.setSpeed(factor);
            }
            DanmakuOverlayView full = self.fullscreenDanmakuView;
            // The fullscreen view is updated only when it is a different object from danmakuView,
            // so a shared view is not set twice.
            if (full != null && full != self.danmakuView) {
                full.setSpeed(factor);
            }
            self.refreshSourceButtons();
            self.setStatusText("倍速 1.0X");
            self.setStatusText2("倍速 1.0X");
            self.scheduleHideControls();
            return true;
        }
        // Tags starting with "片头" clear introSkipMs and introHandled. Tags starting with "片尾"
        // clear outroSkipMs and outroHandled.
        if (tag != null && tag.startsWith("片头")) {
            self.introSkipMs = 0L;
            self.introHandled = false;
            self.refreshSourceButtons();
            self.setStatusText2("已重置关闭片头");
            self.scheduleHideControls();
            return true;
        }
        if (tag != null && tag.startsWith("片尾")) {
            self.outroSkipMs = 0L;
            self.outroHandled = false;
            self.refreshSourceButtons();
            self.setStatusText2("已重置关闭片尾");
            self.scheduleHideControls();
            return true;
        }
        return false;
    }
}
