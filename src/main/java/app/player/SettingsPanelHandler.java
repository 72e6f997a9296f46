/*
 * Implements several panel callback interfaces for the player's settings and episode panels, each
 * reading and writing fields of the host PlayerModuleView. The mode passed at construction picks
 * the branch inside each switch: matches applies aspect, render or speed choices from an option's
 * text, createView builds a settings page, isAtEdge moves focus between areas, and formatValue
 * steps one numeric setting. Pages built here create further instances with their own modes (21 to
 * 29) for their rows. toggle, handleKey and onSelect ignore the mode.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.layout.LayoutFactory;
import app.account.ui.ActionClickListener;
import app.image.FocusBoundary;
import app.image.RemoteKeyHandler;
import app.image.TextChip;
import app.text.TextFactory;
import ui.ViewUtils;

// Shared callback for the player's settings panels; mode selects what each callback does.
public final class SettingsPanelHandler implements ViewFactory, FocusBoundary, StringMatcher, SelectionListener, RemoteKeyHandler, ValueFormatter, ToggleCallback {
    /**
     * Selects the branch in matches, createView, isAtEdge and formatValue; any mode without its
     * own case falls to that switch's default branch.
     */
    public final int mode;
    public final PlayerModuleView host;

    public SettingsPanelHandler(PlayerModuleView host, int which) {
        this.mode = which;
        this.host = host;
    }

    // Turns danmaku on or off
    @Override
    public boolean toggle(boolean state) {
        // Saves and refreshes the source buttons before loading, and loads danmaku for the current
        // item only when turned on. The return value is the stored field, so the caller sees
        // exactly what was applied.
        host.danmakuEnabled = state;
        host.saveDanmakuSettings();
        host.refreshSourceButtons();
        if (host.danmakuEnabled) host.loadDanmaku(host.getCurrentItem());
        host.setStatusText(host.danmakuSummary());
        return host.danmakuEnabled;
    }

    // Mode 4: aspect option, mode 18: render mode, otherwise: playback speed
    @Override
    public boolean matches(String text) {
        switch (mode) {
            case 4: {
                PlayerModuleView h = host;
                // The custom choice switches to aspect mode 3, calls applyCustomAspect(true) and
                // returns false, unlike every other branch here.
                if ("自定义".equals(text)) {
                    h.aspectMode = 3;
                    h.applyAspectRatio();
                    h.applyCustomAspect(true);
                    return false;
                }
                if ("居中裁剪".equals(text)) {
                    h.aspectMode = 1;
                } else if ("铺满".equals(text)) {
                    h.aspectMode = 8;
                } else if ("适应宽度".equals(text)) {
                    h.aspectMode = 4;
                } else if ("4:3".equals(text)) {
                    h.aspectMode = 7;
                } else if ("16:9".equals(text)) {
                    h.aspectMode = 5;
                } else if ("9:16".equals(text)) {
                    h.aspectMode = 6;
                } else if ("原始比例".equals(text)) {
                    h.aspectMode = 2;
                } else {
                    // Unrecognised text falls back to aspect mode 0; for example "16:9" sets 5 and
                    // "铺满" sets 8 before applyAspectRatio runs.
                    h.aspectMode = 0;
                }
                h.applyAspectRatio();
                h.setStatusText("画面" + text);
                return true;
            }
            case 18: {
                String trimmed = text.trim();
                int ratio;
                // Only an exact "TextureView" after trimming selects 2; any other text, including
                // an empty string, selects 1.
                ratio = "TextureView".equals(trimmed) ? 2 : 1;
                PlayerModuleView h = host;
                // When the mode is unchanged only the status lines and hide timer are updated, so
                // the player is not switched.
                if (h.renderMode == ratio) {
                    h.setStatusText("渲染模式 " + text);
                    h.setStatusText2("渲染模式 " + text);
                    h.scheduleHideControls();
                } else {
                    h.renderMode = ratio;
                    h.setStatusText("渲染模式 " + text);
                    h.setStatusText2("渲染模式 " + text);
                    h.scheduleHideControls();
                    View rootView = h.anchorView4;
                    // The player is switched only when the player's view with a context exists;
                    // otherwise just the stored value changes.
                    if ((rootView == null ? null : rootView.getContext()) != null) {
                        // Restarts from currentPlayerType and passes the untrimmed text.
                        h.switchPlayerType(h.currentPlayerType, text, true, true);
                    }
                }
                return true;
            }
            default: {
                String trimmed = text.trim();
                float v = 1.0f;
                if (!trimmed.isEmpty()) {
                    // Example: " 1.5x " trims to "1.5x", loses the x and parses to 1.5; "0", "-2"
                    // or "fast" keep 1.0 because only positive parsed values replace the default.
                    String number = trimmed.replace("X", "").replace("x", "").trim();
                    try {
                        float parsed = Float.parseFloat(number);
                        if (parsed > 0.0f) v = parsed;
                    } catch (NumberFormatException unused) {
                        // keep the default speed
                    }
                }
                // The same factor drives media playback and danmaku scrolling; the media player is
                // skipped while it is null.
                host.danmakuSpeedFactor = v;
                if (host.mediaPlayer != null) host.mediaPlayer.setSpeed(v);
                float sf = host.danmakuSpeedFactor;
                if (host.danmakuView != null) {
                    host.danmakuView.setSpeed(sf);
                }
                // Skipped when fullscreenDanmakuView is the danmaku view, so that view's speed is not
                // set twice.
                if (host.fullscreenDanmakuView != null && host.fullscreenDanmakuView != host.danmakuView) {
                    host.fullscreenDanmakuView.setSpeed(sf);
                }
                // After the speed is applied, both status lines show it through formatSpeedLabel
                // and the controls are scheduled to hide.
                host.refreshSourceButtons();
                host.setStatusText("倍速 " + PlayerModuleView.formatSpeedLabel(host.danmakuSpeedFactor));
                host.setStatusText2("倍速 " + PlayerModuleView.formatSpeedLabel(host.danmakuSpeedFactor));
                host.scheduleHideControls();
                return true;
            }
        }
    }

    // Mode 0: danmaku settings page, mode 19: skip row, otherwise: picture size page with saved archives
    @Override
    public View createView(Context ctx, LinearLayout parent) {
        switch (mode) {
            case 19: {
                return host.buildSkipRow(ctx, parent);
            }
            case 0: {
                LinearLayout content = new LinearLayout(ctx);
                content.setOrientation(LinearLayout.VERTICAL);
                // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, -2);
                contentLp.topMargin = ViewUtils.scaleToScreenWidth(ctx, 14.0f);
                // The section title goes into parent before content is attached, so it appears
                // above these rows.
                PlayerModuleView.addSectionTitle(ctx, parent, "弹幕设置");
                // The toggle row uses mode 25, handled by toggle; the steppers use modes 26, 27
                // and 29, handled by formatValue's text-size, opacity and default (area) branches.
                TextChip firstRow = host.addToggleRow(ctx, content, "显示弹幕", host.danmakuEnabled,
                        new SettingsPanelHandler(host, 25));
                host.addStepperRow(ctx, content, "字体大小", Integer.toString(host.danmakuTextSize),
                        new SettingsPanelHandler(host, 26), null);
                host.addStepperRow(ctx, content, "不透明度", host.danmakuOpacity + "%",
                        new SettingsPanelHandler(host, 27), null);
                host.addStepperRow(ctx, content, "显示区域", host.areaIndex + "%",
                        new SettingsPanelHandler(host, 29), null);
                // Locale.CHINA formats with a decimal point and one digit; for example a duration
                // of 4.5 shows as "4.5 秒".
                host.addStepperRow(ctx, content, "滚动时长",
                        String.format(Locale.CHINA, "%.1f 秒", Float.valueOf(host.danmakuDuration)),
                        new AspectSettingsCallbacks(host, 0), null);
                parent.addView(content, contentLp);

                LinearLayout typeContent = new LinearLayout(ctx);
                typeContent.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams typeLp = new LinearLayout.LayoutParams(-1, -2);
                typeLp.topMargin = ViewUtils.scaleToScreenWidth(ctx, 14.0f);
                host.addToggleRow(ctx, typeContent, "描边", host.strokeEnabled, new AspectSettingsCallbacks(host, 1));
                host.addToggleRow(ctx, typeContent, "海量模式", host.massiveMode, new AspectSettingsCallbacks(host, 2));
                // This title is added after the first block's content, so the type section sits
                // below it.
                PlayerModuleView.addSectionTitle(ctx, parent, "类型设置");
                parent.addView(typeContent, typeLp);
                // Returns the danmaku toggle row, the first row of the page, to the caller.
                return firstRow;
            }
            default: {
                // Shared label slots: passed to the reset button's listener (mode 3) and, as slots
                // 0 to 3, to the width, height, horizontal and vertical steppers'
                // TextSlotConsumer.
                final TextView[] labels = new TextView[4];
                LinearLayout sizeRow = LayoutFactory.createRow(ctx, 0, 21);
                View editBtn = PlayerModuleView.createChipButton(ctx, "重置", false);
                View saveBtn = PlayerModuleView.createChipButton(ctx, "保存", false);
                editBtn.setOnClickListener(new ActionClickListener(host, labels, 3));
                saveBtn.setOnClickListener(new ClickHandler(host, 12));
                LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(ctx, 112.0f), ViewUtils.scaleToScreenWidth(ctx, 48.0f));
                editLp.leftMargin = ViewUtils.scaleToScreenWidth(ctx, 12.0f);
                sizeRow.addView(editBtn, editLp);
                LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(ctx, 112.0f), ViewUtils.scaleToScreenWidth(ctx, 48.0f));
                saveLp.leftMargin = ViewUtils.scaleToScreenWidth(ctx, 12.0f);
                sizeRow.addView(saveBtn, saveLp);
                LinearLayout.LayoutParams bigRowLp = new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 58.0f));
                bigRowLp.topMargin = ViewUtils.scaleToScreenWidth(ctx, 18.0f);
                LinearLayout imageParams = new LinearLayout(ctx);
                imageParams.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(-1, -2);
                imgLP.topMargin = ViewUtils.scaleToScreenWidth(ctx, 14.0f);

                // The reset and save row is added to parent before the stepper block, so it sits
                // above the size settings.
                parent.addView(sizeRow, bigRowLp);
                // Stepper modes 21 to 24 map to formatValue's width, height and two offset
                // branches; the width row is returned as the page's first row.
                TextChip firstRow = host.addStepperRow(ctx, imageParams, "宽度", host.widthPercent + "%",
                        new SettingsPanelHandler(host, 21), new TextSlotConsumer(0, labels));
                host.addStepperRow(ctx, imageParams, "高度", host.heightPercent + "%",
                        new SettingsPanelHandler(host, 22), new TextSlotConsumer(1, labels));
                host.addStepperRow(ctx, imageParams, "水平位置", Integer.toString(host.offsetX),
                        new SettingsPanelHandler(host, 23), new TextSlotConsumer(2, labels));
                host.addStepperRow(ctx, imageParams, "垂直位置", Integer.toString(host.offsetY),
                        new SettingsPanelHandler(host, 24), new TextSlotConsumer(3, labels));
                parent.addView(imageParams, imgLP);

                PlayerModuleView.addSectionTitle(ctx, parent, "存档");

                // A null list is treated the same as an empty one.
                List<ArchiveEntry> hd = host.danmakuList != null ? host.danmakuList : Collections.emptyList();
                if (hd.isEmpty()) {
                    // The placeholder shows the syncing text while aspectLoadPending is set,
                    // otherwise the no-archives text.
                    TextView empty = TextFactory.createLabel(ctx, host.aspectLoadPending ? "同步中..." : "还没有存档", 16.0f, -4601894, 0);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels scaled to
                    // the screen width.
                    empty.setTextSize(0, ViewUtils.scaleToScreenWidth(ctx, 16.0f));
                    // Gravity 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT (16 | 3).
                    empty.setGravity(19);
                    parent.addView(empty, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 44.0f)));
                    return firstRow;
                } else {
                    LinearLayout list = new LinearLayout(ctx);
                    list.setOrientation(LinearLayout.VERTICAL);
                    // One row per entry; the name takes the remaining width through weight 1 and
                    // is cut with an ellipsis at the end.
                    for (ArchiveEntry entry : hd) {
                        LinearLayout row = LayoutFactory.createRow(ctx, 0, 16);
                        row.setPadding(0, ViewUtils.scaleToScreenWidth(ctx, 5.0f), 0, ViewUtils.scaleToScreenWidth(ctx, 5.0f));
                        TextView label = TextFactory.createLabel(ctx, entry.name, 16.0f, -1, 1);
                        label.setTextSize(0, ViewUtils.scaleToScreenWidth(ctx, 16.0f));
                        label.setSingleLine(true);
                        label.setEllipsize(TextUtils.TruncateAt.END);
                        row.addView(label, new LinearLayout.LayoutParams(0, ViewUtils.scaleToScreenWidth(ctx, 48.0f), 1.0f));
                        View loadBtn = PlayerModuleView.createChipButton(ctx, "读取", false);
                        // Listener modes 0, 1 and 2 go to this entry's load, rename and delete
                        // buttons.
                        loadBtn.setOnClickListener(new AspectActionListener(host, entry, 0));
                        View renameBtn = PlayerModuleView.createChipButton(ctx, "重命名", false);
                        renameBtn.setOnClickListener(new AspectActionListener(host, entry, 1));
                        View delBtn = PlayerModuleView.createChipButton(ctx, "删除", false);
                        delBtn.setOnClickListener(new AspectActionListener(host, entry, 2));
                        // Buttons are added in the order rename, load, delete, so their on-screen
                        // order differs from the order they were created.
                        row.addView(renameBtn, PlayerModuleView.smallButtonParams(ctx));
                        row.addView(loadBtn, PlayerModuleView.smallButtonParams(ctx));
                        row.addView(delBtn, PlayerModuleView.smallButtonParams(ctx));
                        list.addView(row, new LinearLayout.LayoutParams(-1, ViewUtils.scaleToScreenWidth(ctx, 58.0f)));
                    }
                    parent.addView(list, new LinearLayout.LayoutParams(-1, -2));
                    return firstRow;
                }
            }
        }
    }

    // Moves focus to the neighbouring area; returns whether focus was handled
    @Override
    public boolean isAtEdge() {
        switch (mode) {
            // Mode 14 and the default branch call focusEpisode and report success without checking
            // whether focus moved.
            case 14: {
                host.focusEpisode();
                return true;
            }
            case 5: {
                // Focuses the first episode cell only when the grid exists and has children;
                // otherwise returns false.
                if (host.episodeGrid != null && host.episodeGrid.getChildCount() > 0) {
                    host.episodeGrid.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 13: {
                // Modes 13, 15 and 7 all focus the first action button when one exists.
                if (host.actionLayout != null && host.actionLayout.getChildCount() > 0) {
                    host.actionLayout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 15: {
                if (host.actionLayout != null && host.actionLayout.getChildCount() > 0) {
                    host.actionLayout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 9: {
                // Tries the page tab for the current episodePage first, then falls back to the
                // first action button.
                if (PlayerModuleView.focusChildAt(host.pageTabRow, host.episodePage)) return true;
                if (host.actionLayout != null && host.actionLayout.getChildCount() > 0) {
                    host.actionLayout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 1: {
                // True only if secondaryItem exists and accepted focus.
                if (host.secondaryItem != null && host.secondaryItem.requestFocus()) return true;
                return false;
            }
            case 6: {
                // Counts as handled when the primary panel is visible and the host reports it
                // focused; otherwise tries the container layout. Mode 8 behaves the same.
                if (host.isPrimaryPanelVisible() && host.isPrimaryFocused()) return true;
                if (host.containerLayout != null && host.containerLayout.requestFocus()) return true;
                return false;
            }
            case 7: {
                if (host.actionLayout != null && host.actionLayout.getChildCount() > 0) {
                    host.actionLayout.getChildAt(0).requestFocus();
                    return true;
                }
                return false;
            }
            case 8: {
                if (host.isPrimaryPanelVisible() && host.isPrimaryFocused()) return true;
                if (host.containerLayout != null && host.containerLayout.requestFocus()) return true;
                return false;
            }
            case 11: {
                boolean result;
                result = host.focusEpisodeGrid();
                return result;
            }
            case 2: {
                // Tries the page tab for episodePage first, then the episode grid.
                boolean resultA = PlayerModuleView.focusChildAt(host.pageTabRow, host.episodePage);
                if (!resultA) {
                    if (host.episodeGrid != null && host.episodeGrid.getChildCount() > 0) {
                        // The effect of focusEpisode is not checked; a non-empty grid is enough to
                        // return true.
                        host.focusEpisode();
                        resultA = true;
                    } else {
                        resultA = false;
                    }
                }
                return resultA;
            }
            case 3: {
                // Mode 3 reports the edge as handled without moving focus.
                return true;
            }
            default: {
                host.focusEpisode();
                return true;
            }
        }
    }

    @Override
    public boolean handleKey(TextChip v, int keyCode, KeyEvent event) {
        // Every mode forwards the key to host.onPanelKey, whose result decides whether the key is
        // consumed.
        return host.onPanelKey(keyCode, event);
    }

    // Opens the selected episode page
    @Override
    public void onSelect(int value) {
        // Negative selections clamp to 0 and the page size is 1, so episodePage equals the clamped
        // value; for example -3 gives 0 and 4 gives 4.
        value = Math.max(0, value);
        int pageSize = Math.max(1, 1);
        host.episodePage = pageSize * value;
        host.showEpisodePanel();
        // Focus is requested only after showEpisodePanel has run for the new page.
        host.requestFocusLater(0);
    }

    // Steps the value of this mode's setting up or down and returns its new label
    @Override
    public String formatValue(boolean forward) {
        switch (mode) {
            case 21: {
                // Width and height step by 1 within 10 to 200; for example 200 stepped forward
                // stays 200, and 10 stepped back stays 10.
                host.widthPercent = forward ? Math.min(200, host.widthPercent + 1) : Math.max(10, host.widthPercent - 1);
                host.refreshInfoText();
                return host.widthPercent + "%";
            }
            case 22: {
                host.heightPercent = forward ? Math.min(200, host.heightPercent + 1) : Math.max(10, host.heightPercent - 1);
                host.refreshInfoText();
                return host.heightPercent + "%";
            }
            case 23: {
                // Offsets have no bounds and, like width and height, only refresh the info text;
                // they are not saved here.
                host.offsetX += forward ? 1 : -1;
                host.refreshInfoText();
                return Integer.toString(host.offsetX);
            }
            case 24: {
                host.offsetY += forward ? 1 : -1;
                host.refreshInfoText();
                return Integer.toString(host.offsetY);
            }
            case 26: {
                // Text size steps by 1 within 8 to 80 and, like opacity and area, is saved and
                // reported through danmakuSummary.
                host.danmakuTextSize = Math.max(8, Math.min(80, host.danmakuTextSize + (forward ? 1 : -1)));
                host.saveDanmakuSettings();
                host.setStatusText(host.danmakuSummary());
                return Integer.toString(host.danmakuTextSize);
            }
            case 27: {
                // Opacity steps by 5 within 10 to 100: 97 forward gives 102, clamped to 100; 12
                // back gives 7, clamped to 10.
                host.danmakuOpacity = Math.max(10, Math.min(100, host.danmakuOpacity + (forward ? 5 : -5)));
                host.saveDanmakuSettings();
                host.setStatusText(host.danmakuSummary());
                return host.danmakuOpacity + "%";
            }
            default: {
                // The default branch serves mode 29 (display area) and any other unlisted mode,
                // stepping areaIndex the same way as opacity.
                host.areaIndex = Math.max(10, Math.min(100, host.areaIndex + (forward ? 5 : -5)));
                host.saveDanmakuSettings();
                host.setStatusText(host.danmakuSummary());
                return host.areaIndex + "%";
            }
        }
    }
}
