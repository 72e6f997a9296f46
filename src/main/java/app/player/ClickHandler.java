/*
 * Routes clicks from the player's buttons and menu rows to PlayerModuleView. One listener class
 * serves many views, and the kind fixed at construction picks the behavior. Kinds 0 to 12 each
 * have their own branch, and any other kind opens an interval panel. Kind 10 is the settings-menu
 * path: it reads the clicked row's text and turns it into an action through VodParser.getMenuType
 * and ActionMapper.toAction. That action then toggles a setting or builds an options panel whose
 * choices go to a SettingsPanelHandler or an OptionSelectListener. All state read or changed lives
 * on the shared PlayerModuleView p.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.ApiClient;
import app.input.ActionMapper;
import app.layout.LayoutFactory;
import player.AudioTrackInfo;
import player.TextTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class ClickHandler implements android.view.View.OnClickListener {

    /**
     * Selects the onClick branch; any value outside 0 to 12 falls to the default branch.
     */
    public final int kind;
    public final PlayerModuleView p;

    public ClickHandler(PlayerModuleView p, int kind) {
        this.kind = kind;
        this.p = p;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
        {
            // Flips the episode order, then recomputes the page from selectedIndex so that after
            // the refresh the page shown is the one holding the selected episode in the new order.
            p.episodeDescending = !p.episodeDescending;
            p.episodePage = p.computePage(p.selectedIndex);
            // secondaryItem may be absent; refreshList then gets a null context and no focus is
            // requested.
            Context c0 = p.secondaryItem == null ? null : p.secondaryItem.getContext();
            p.refreshList(c0);
            if (p.secondaryItem != null) {
                p.secondaryItem.requestFocus();
            }
            return;
        }
        case 1:
            if (p.listener != null) {
                p.listener.run();
            }
            return;
        case 2:
            p.showOverlay();
            return;
        // Kinds 3 and 5 both reload playback; likewise kinds 2 and 7 both show the overlay, and
        // kinds 4 and 8 both open the core menu with true.
        case 3:
            p.reloadPlayback();
            return;
        case 4:
            p.showCoreMenu(true);
            return;
        case 5:
            p.reloadPlayback();
            return;
        case 6:
            p.focusCurrentEpisode();
            return;
        case 7:
            p.showOverlay();
            return;
        case 8:
            p.showCoreMenu(true);
            return;
        case 9:
            p.showEpisodePanel();
            return;
        case 10:
        {
            String[] rates = VodParser.speedLabels;
            PlayerModuleView p0 = p;
            // bumpVersion and showControls run before the action is chosen, so they also run for
            // labels whose action does nothing.
            p0.bumpVersion();
            // The cast requires kind 10 to be attached only to TextViews; the row's visible label
            // is what selects the action.
            String label = ((TextView) view).getText().toString();
            p0.showControls();
            int action = ActionMapper.toAction(VodParser.getMenuType(label));
            // Only the audio branch changes this value, and it becomes the preselected entry of
            // that panel.
            String defaultLabel = "";
            switch (action) {
                case 1:
                {
                    List<?> items = p0.getItems();
                    if (items.isEmpty()) {
                        return;
                    }
                    // Previous episode: an empty list does nothing, and at index 0 a status
                    // message is set in both status views and the controls are scheduled to hide
                    // instead of playing.
                    int prev = p0.selectedIndex - 1;
                    if (prev < 0) {
                        p0.setStatusText("\u5df2\u7ecf\u662f\u7b2c\u4e00\u96c6");
                        p0.setStatusText2("\u5df2\u7ecf\u662f\u7b2c\u4e00\u96c6");
                        p0.scheduleHideControls();
                        return;
                    }
                    // The second argument is 3 while fullscreenPanel exists and 2 otherwise, the
                    // same rule SeekClickHandler uses.
                    p0.playEpisode(prev, p0.fullscreenPanel != null ? 3 : 2);
                    return;
                }
                case 2:
                    p0.playNextEpisode();
                    return;
                case 3:
                    p0.showEpisodePanel();
                    return;
                case 4:
                    p0.reloadPlayback();
                    return;
                case 5:
                {
                    ApiClient cfg = p0.aspectConfig;
                    // With no config the configured speed list counts as empty and the built-in
                    // labels are used.
                    // The boot config's first string list (SiteConfig.years) holds the speed labels.
                    List<String> raw = cfg != null ? cfg.loadAppConfig().years : Collections.<String>emptyList();
                    // Each configured entry is trimmed and a trailing lowercase x becomes X. The
                    // number before the X must parse and lie in (0, 3]. For example, " 1.5x " is
                    // kept as "1.5X", "4x" is dropped as too large, "fast" is dropped through
                    // NumberFormatException, and "2x" after "2X" is dropped as a duplicate of the
                    // normalized label.
                    String[] values;
                    if (raw == null || raw.isEmpty()) {
                        // Cloning hands the panel a copy rather than the shared VodParser array.
                        values = rates.clone();
                    } else {
                        ArrayList<String> parsed = new ArrayList<>();
                        for (String value : raw) {
                            String r0 = value == null ? "" : value.trim();
                            String r1 = r0.isEmpty() ? "" : r0.endsWith("x")
                                    ? r0.substring(0, r0.length() - 1) + "X" : r0;
                            String r2 = r1 == null ? "" : r1.trim();
                            if (r2.isEmpty()) {
                                continue;
                            }
                            if (r2.endsWith("X") || r2.endsWith("x")) {
                                r2 = r2.substring(0, r2.length() - 1).trim();
                            }
                            try {
                                float speed = Float.parseFloat(r2);
                                if (!Float.isInfinite(speed) && !Float.isNaN(speed)
                                        && speed > 0.0f && speed <= 3.0f
                                        && !parsed.contains(r1)) {
                                    parsed.add(r1);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        // If no configured entry survives the checks, the built-in labels are
                        // used, just as when the list is missing.
                        values = parsed.isEmpty() ? rates.clone() : parsed.toArray(new String[0]);
                    }
                    // The current choice is derived from danmakuSpeedFactor through
                    // formatSpeedLabel, and selections go to SettingsPanelHandler mode 28.
                    p0.showOptionsPanel("\u500d\u901f", values, PlayerModuleView.formatSpeedLabel(p0.danmakuSpeedFactor),
                            new SettingsPanelHandler(p0, 28));
                    return;
                }
                case 6:
                {
                    String[] ratios = VodParser.aspectLabels.clone();
                    String ratioLabel;
                    // Maps the stored aspectPreset number to the label shown as current; any
                    // number not listed, such as 0, gets the default label.
                    switch (p0.aspectPreset) {
                        case 2:
                            ratioLabel = "\u539f\u59cb\u6bd4\u4f8b";
                            break;
                        case 3:
                            ratioLabel = "\u81ea\u5b9a\u4e49";
                            break;
                        case 7:
                            ratioLabel = "4:3";
                            break;
                        case 5:
                            ratioLabel = "16:9";
                            break;
                        case 6:
                            ratioLabel = "9:16";
                            break;
                        case 8:
                            ratioLabel = "\u94fa\u6ee1";
                            break;
                        case 1:
                            ratioLabel = "\u5c45\u4e2d\u88c1\u526a";
                            break;
                        case 4:
                            ratioLabel = "\u9002\u5e94\u5bbd\u5ea6";
                            break;
                        default:
                            ratioLabel = "\u9ed8\u8ba4";
                            break;
                    }
                    // SettingsPanelHandler mode 4 receives the chosen ratio.
                    p0.showOptionsPanel("\u753b\u9762\u6bd4\u4f8b", ratios, ratioLabel, new SettingsPanelHandler(p0, 4));
                    return;
                }
                case 7:
                    p0.showCoreMenu(false);
                    return;
                case 8:
                    // The current label comes from LayoutFactory.renderModeLabel, and choices go
                    // to SettingsPanelHandler mode 18.
                    p0.showOptionsPanel("\u6e32\u67d3\u6a21\u5f0f", VodParser.renderViews.clone(),
                            LayoutFactory.renderModeLabel(p0.renderMode),
                            new SettingsPanelHandler(p0, 18));
                    return;
                case 9:
                {
                    // The flag and status text change before the context check. Without an
                    // anchorView4 context the flag stays flipped, but the player type is not
                    // switched and the source buttons are not refreshed.
                    p0.softwareDecoding = !p0.softwareDecoding;
                    String coreLabel = p0.softwareDecoding ? "\u8f6f\u89e3" : "\u786c\u89e3";
                    p0.setStatusText(coreLabel);
                    p0.setStatusText2(coreLabel);
                    p0.scheduleHideControls();
                    View anchor = p0.anchorView4;
                    Context c1 = anchor == null ? null : anchor.getContext();
                    if (c1 == null) {
                        return;
                    }
                    p0.switchPlayerType(p0.currentPlayerType, coreLabel, true, true);
                    p0.refreshSourceButtons();
                    return;
                }
                case 10:
                    // The audio menu needs a media player and at least two entries in p0.items;
                    // otherwise the click does nothing.
                    if (p0.mediaPlayer == null || p0.items.size() < 2) {
                        return;
                    }
                    ArrayList<String> audioNames = new ArrayList<>();
                    LinkedHashMap<String, String> audioMap = new LinkedHashMap<>();
                    int trackNo = 1;
                    for (AudioTrackInfo track : p0.items) {
                        String lang = track.language;
                        String id = track.id;
                        String title = track.label;
                        // When language and label are both present and differ, the name is
                        // "language (label)"; otherwise it is the non-empty one, language first,
                        // and if both are empty an indexed name from trackNo. For example, "en"
                        // with "English" gives "en (English)", and "en" with "EN" gives "en".
                        String name = (lang.isEmpty() || title.isEmpty() || lang.equalsIgnoreCase(title))
                                ? (lang.isEmpty()
                                        ? (title.isEmpty() ? LayoutFactory.indexedLabel("\u97f3\u8f68 ", trackNo) : title)
                                        : lang)
                                : lang + " (" + title + ")";
                        String unique = name;
                        int seq = 2;
                        // Repeated names get a counter starting at 2, so two tracks named "en"
                        // become "en" and "en 2". This keeps the map one-to-one from shown name to
                        // track id.
                        while (audioMap.containsKey(unique)) {
                            unique = name + " " + seq++;
                        }
                        audioMap.put(unique, id);
                        audioNames.add(unique);
                        // The track whose id equals p0.label is preselected; if none matches,
                        // defaultLabel keeps its initial value.
                        if (id.equals(p0.label)) {
                            defaultLabel = unique;
                        }
                        trackNo++;
                    }
                    p0.showOptionsPanel("\u97f3\u8f68", audioNames.toArray(new String[0]), defaultLabel,
                            new OptionSelectListener(p0, audioMap, 1));
                    return;
                case 11:
                    // The subtitle menu opens only when a media player exists and its
                    // getPlaybackSpeedRange() reports supported; otherwise the click does nothing.
                    if (p0.mediaPlayer != null && p0.mediaPlayer.getPlaybackSpeedRange().supported) {
                        ArrayList<String> subtitleLabels = new ArrayList<>();
                        LinkedHashMap<String, String> subtitleMap = new LinkedHashMap<>();
                        // The fixed first entry goes only into the label list, not into
                        // subtitleMap. It stays preselected unless a track id equals
                        // p0.sourceName.
                        String subtitleDefault = "\u5173\u95ed";
                        subtitleLabels.add("\u5173\u95ed");
                        int subNo = 1;
                        for (TextTrack track : p0.textTracks) {
                            String label2 = track.label;
                            String value = track.id;
                            String lang = track.language;
                            // Same naming rule as audio but with the label first: label and
                            // language both present and different give "label (language)", else
                            // the non-empty one with label first, else an indexed name from subNo.
                            String title = (label2.isEmpty() || lang.isEmpty() || label2.equalsIgnoreCase(lang))
                                    ? (label2.isEmpty()
                                            ? (lang.isEmpty() ? LayoutFactory.indexedLabel("\u5b57\u5e55 ", subNo) : lang)
                                            : label2)
                                    : label2 + " (" + lang + ")";
                            String unique = title;
                            int seq = 2;
                            while (subtitleMap.containsKey(unique)) {
                                unique = title + " " + seq++;
                            }
                            subtitleMap.put(unique, value);
                            subtitleLabels.add(unique);
                            if (value.equals(p0.sourceName)) {
                                subtitleDefault = unique;
                            }
                            subNo++;
                        }
                        p0.showOptionsPanel("\u5b57\u5e55", subtitleLabels.toArray(new String[0]), subtitleDefault,
                                new OptionSelectListener(p0, subtitleMap, 0));
                        return;
                    }
                    return;
                case 12:
                    p0.markIntroSkip();
                    return;
                case 13:
                    p0.updateElapsed();
                    return;
                case 14:
                    // The new state is saved and the buttons refreshed before loading; danmaku for
                    // the current item is loaded only when it is being turned on.
                    p0.danmakuEnabled = !p0.danmakuEnabled;
                    p0.saveDanmakuSettings();
                    p0.refreshSourceButtons();
                    if (p0.danmakuEnabled) {
                        p0.loadDanmaku(p0.getCurrentItem());
                    }
                    p0.setStatusText(p0.danmakuEnabled ? "\u5f39\u5e55\u5f00\u542f" : "\u5f39\u5e55\u5173\u95ed");
                    return;
                case 15:
                    p0.showCustomPanel("\u5f39\u5e55\u8bbe\u7f6e", new SettingsPanelHandler(p0, 0));
                    return;
            }
            return;
        }
        case 11:
            p.togglePlayPause();
            return;
        case 12:
        {
            // Three fixed choices with the second preselected; AspectSettingsCallbacks mode 4
            // handles the pick.
            String[] items = {"\u91cd\u547d\u540d", "\u672c\u5730\u4fdd\u5b58", "\u4e0a\u4f20\u4e91\u7aef"};
            p.showOptionsPanel("\u4fdd\u5b58\u753b\u9762\u5c3a\u5bf8", items, "\u672c\u5730\u4fdd\u5b58",
                    new AspectSettingsCallbacks(p, 4));
            return;
        }
        default:
            // Every kind not listed lands here. Math.max keeps the number in the title at least 1,
            // so a retryCount2 of 0 or less shows 1.
            p.showCustomPanel("\u95f4\u9694" + Math.max(1, p.retryCount2) + "\u79d2", new AspectSettingsCallbacks(p, 3));
            return;
        }
    }
}
