/*
 * StringMatcher that applies an option picked from a menu whose labels map to track ids in
 * options. Mode 0 handles subtitles: "关闭" clears the subtitle fields and restores the default
 * track, and other labels select the matching text track. Any other mode selects the matching
 * audio track. Both return true only when something was applied, after refreshing the source
 * buttons.
 */
package app.player;

import java.util.Iterator;
import java.util.LinkedHashMap;

import player.AudioTrackInfo;
import player.TextTrack;

public final class OptionSelectListener implements StringMatcher {
    public final int mode;
    public final PlayerModuleView owner;
    public final LinkedHashMap options;

    public OptionSelectListener(PlayerModuleView owner, LinkedHashMap options, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final boolean matches(String option) {
        switch (this.mode) {
            case 0: {
                PlayerModuleView handler = this.owner;
                // "关闭" is checked before the map lookup, so it works even when options has no
                // entry for it.
                boolean isMatch = "关闭".equals(option);
                if (isMatch) {
                    handler.keyword = "";
                    handler.sourceName = null;
                    handler.mediaPlayer.selectDefaultTrack();
                    handler.refreshSourceButtons();
                    return true;
                }
                // The id must both be in options and match a track in textTracks. A label with no
                // entry, or an id no longer in textTracks, returns false and changes nothing.
                String subtitleId = (String) this.options.get(option);
                TextTrack subtitleTrack = null;
                if (subtitleId != null) {
                    Iterator trackIterator = handler.textTracks.iterator();
                    while (trackIterator.hasNext()) {
                        TextTrack track = (TextTrack) trackIterator.next();
                        if (subtitleId.equals(track.id)) {
                            subtitleTrack = track;
                            break;
                        }
                    }
                }
                if (subtitleId != null && subtitleTrack != null) {
                    // keyword takes the track's language and sourceName its id, the same two
                    // fields the "关闭" branch clears.
                    handler.keyword = subtitleTrack.language;
                    handler.sourceName = subtitleId;
                    handler.mediaPlayer.setSubtitle(subtitleId);
                    handler.refreshSourceButtons();
                    return true;
                }
                return false;
            }
            default: {
                String trackId = (String) this.options.get(option);
                if (trackId != null) {
                    PlayerModuleView handler2 = this.owner;
                    // Linear search over items that stops at the first AudioTrackInfo with this
                    // id; later duplicates are ignored.
                    Iterator trackItr = handler2.items.iterator();
                    AudioTrackInfo targetTrack = null;
                    while (trackItr.hasNext()) {
                        AudioTrackInfo audioTrack = (AudioTrackInfo) trackItr.next();
                        if (trackId.equals(audioTrack.id)) {
                            targetTrack = audioTrack;
                            break;
                        }
                    }
                    if (targetTrack != null) {
                        // label records the chosen id before the player switches to that track.
                        handler2.label = trackId;
                        handler2.mediaPlayer.setAudioTrack(trackId);
                        handler2.refreshSourceButtons();
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
