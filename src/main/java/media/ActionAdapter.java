/*
 * One adapter class stands in for many callback interfaces. The kind chosen at construction picks
 * the branch in each method that switches on it, and target (plus extra for kind 10) is cast to
 * the type that branch expects. Methods that do not switch (score, createSelection, scaleTimeUs,
 * setPlaybackSpeed) cast target directly. A caller must therefore pair each kind with the right
 * target type, or the call fails with ClassCastException.
 */
package media;

import collect.ImmutableList;
import collect.ImmutableListBuilder;
import collect.ListBuilders;
import focus.FocusTarget;
import app.core.CodecFormat;
import app.core.DecodeResult;
import app.core.Info;
import app.core.Payload;
import app.core.ResultSink;
import app.core.TrackGroup;
import app.image.FocusBoundary;
import app.image.KeywordProvider;
import app.media.SampleListener;
import app.media.TrackSelection;
import app.media.TrackSource;
import app.player.PlayerModuleView;
import app.player.TimeFormatter;
import app.ranking.RankTab;
import app.ui.RetryPolicy;
import app.home2.ItemView;
import app.ui2.Slot;
import app.catalog.PlayerBridge;
import audio.frame.FrameCallback;
import audio.frame.FrameTable;
import audio.frame.FrameWriter;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.ui.CachedBitmap;
import audio.table.SampleTable;
import player.live.LiveModuleView;
import subtitle.Cue;
import subtitle.CueBuffer;
import subtitle.CueGroup;
import metadata.Metadata;
import app.event.Consumer2;
import app.event.EventEmitter;
import util.MathUtil;
import util.PacketBuffer;
import marker.Marker;
import engine.PlayerState;
import playback.TrackInfo;
import events.Sink;
import app.playback.Transaction;
import track.TrackHolder;

import java.io.IOException;
import java.util.List;

public final class ActionAdapter implements CutStrategy, SampleListener, FrameCallback, FocusTarget, FocusBoundary, KeywordProvider, Consumer2, EventEmitter, Marker {
    /**
     * Kinds used here include 5, 8, 10 to 15, 17 to 20 and 22; any kind not named by a switch
     * takes that switch's default branch.
     */
    public final int kind;
    public final Object target;
    // Kind 10 only: the rank table whose size is the selected rank chip.
    public Object extra;

    public ActionAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onEvent(long j, PacketBuffer packetBuffer) {
        switch (this.kind) {
            case 22:
                // Kind 22 writes through writeFrame, and every other kind writes through
                // writeFrameDirect, both with the holder's track.
                FrameWriter.writeFrame(j, packetBuffer, ((TrackHolder) this.target).track);
                break;
            default:
                FrameWriter.writeFrameDirect(j, packetBuffer, ((TrackHolder) this.target).track);
                break;
        }
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            // Kind 8 turns a cue group into a Cue; any other kind just collects the group into an
            // ImmutableListBuilder target.
            case 8:
                CueBuffer cueBuffer = (CueBuffer) this.target;
                CueGroup cueGroup = (CueGroup) obj;
                // The sample starts at the group's start and holds its cues encoded with their
                // duration (unset when the end is).
                Cue cue = new Cue(cueGroup.start, RetryPolicy.fromTime(cueGroup.text, cueGroup.end == FrameWriter.TIME_UNSET ? cueGroup.end : cueGroup.end - cueGroup.start));
                // The cue is recorded even when the check below keeps it from being emitted.
                cueBuffer.cues.add(cue);
                long j = cueBuffer.minTime;
                // A cue is emitted when no minimum time is set, or when the group's time is at or
                // after that minimum. For example, with minTime 5000, a group at 4000 is kept but
                // not emitted.
                if (j == FrameWriter.TIME_UNSET || cueGroup.time >= j) {
                    cueBuffer.emit(cue);
                    break;
                }
                break;
            default:
                ((ImmutableListBuilder) this.target).add((CueGroup) obj);
                break;
        }
    }

    @Override // media.CutStrategy
    public int score(Object obj) {
        CodecFormat codecFormat = (CodecFormat) this.target;
        CodecInfo codecInfo = (CodecInfo) obj;
        String name = codecInfo.name;
        // Scores 1 only when the codec's name equals the format's mime type or its alternative
        // mime type, and the codec both matches and supports the format; anything else scores 0.
        // ScoreComparator uses this two-level score to put matching codecs first.
        if (!name.equals(codecFormat.mimeType) && !name.equals(CodecSelector.getAlternativeMimeType(codecFormat))) {
            return 0;
        }
        if (codecInfo.matchesFormat(codecFormat, false) && codecInfo.isSupported(codecFormat)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void dispatch(Object obj) {
        switch (this.kind) {
            case 11:
                ((ResultSink) obj).onPayload((Payload) this.target);
                break;
            case 12:
                ((ResultSink) obj).onMeta((Metadata) this.target);
                break;
            // Kind 13 does not pass the state itself; it passes its session's info as the payload.
            case 13:
                ((ResultSink) obj).onPayload(((PlayerState) this.target).session.info);
                break;
            case 14:
                DecodeResult decodeResult = (DecodeResult) this.target;
                ((ResultSink) obj).onDecoded(decodeResult);
                break;
            case 15:
                List list = (List) this.target;
                ((ResultSink) obj).onList(list);
                break;
            case 17:
                Info info2 = (Info) this.target;
                ((Sink) obj).onEntry(info2);
                break;
            case 18:
                TrackInfo trackInfo = (TrackInfo) this.target;
                ((Sink) obj).onRecord(trackInfo);
                break;
            case 19:
                ItemView itemView = (ItemView) this.target;
                ((Sink) obj).onSection(itemView);
                break;
            // Kind 16 and any kind not listed only call getClass on obj, which throws
            // NullPointerException when obj is null and otherwise has no effect.
            default:
                ((Sink) obj).getClass();
                break;
        }
    }

    @Override
    public boolean isAtEdge() {
        switch (this.kind) {
            case 5:
                ((RankTab) this.target).focusFallback.run();
                return true;
            case 10:
                // Up from the ranking panel's mode row goes back to the selected chip of the rank
                // row that target's holder keeps.
                return RankTab.requestFocusAt((LinearLayout) ((CachedBitmap) this.target).holder, ((SampleTable) this.extra).size);
            default:
                // By default it asks the EditText for focus and returns whether it was granted.
                return ((EditText) this.target).requestFocus();
        }
    }

    @Override
    public ImmutableList createSelection(int i, TrackGroup trackGroup, int[] iArr) {
        TrackSource trackSource = (TrackSource) this.target;
        ImmutableListBuilder builder = ListBuilders.builder();
        // Builds one TrackSelection per track in the group, passing iArr[i2] as that track's
        // value, so iArr must have at least trackGroup.length entries.
        for (int i2 = 0; i2 < trackGroup.length; i2++) {
            builder.add(new TrackSelection(i, trackGroup, i2, trackSource, iArr[i2]));
        }
        return builder.build();
    }

    @Override
    public long scaleTimeUs(long j) {
        FrameTable frameTable = (FrameTable) this.target;
        // Converts microseconds to timescale units, multiplying before dividing, then clamps into
        // [0, frameCount - 1]. For example, j = 2,500,000 with timescale 1000 gives 2500, which
        // clamps to 99 when frameCount is 100.
        return MathUtil.clamp((j * frameTable.timescale) / 1000000, 0L, frameTable.frameCount - 1);
    }

    @Override
    public void setPlaybackSpeed(int i, long j, long j2) {
        PlayerBridge playerBridge = (PlayerBridge) this.target;
        // An unset time (TIME_UNSET) is ignored before either view is touched.
        if (j2 == FrameWriter.TIME_UNSET) {
            return;
        }
        switch (playerBridge.kind) {
            case 4:
                LiveModuleView liveModuleView = (LiveModuleView) playerBridge.target;
                // The live view keeps only a positive value, but updateSpeed still receives any
                // value.
                if (j2 > 0) {
                    liveModuleView.speed = j2;
                }
                liveModuleView.updateSpeed(j2);
                return;
            default:
                TimeFormatter timeFormatter = ((PlayerModuleView) playerBridge.target).fullscreenState;
                if (timeFormatter == null || j2 <= 0) {
                    return;
                }
                timeFormatter.timestamp = j2;
                // The page's speed text (getSpeedText, the status line) shows the rate as the live
                // page does: bits per second in MB/s.
                timeFormatter.data = String.format(java.util.Locale.US, "%.1fMB/s", (double) j2 / 8000000D);
                return;
        }
    }

    // Kind 10: the rank chip row's CachedBitmap and the rank table (RankingPanel's mode row).
    public ActionAdapter(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    public ActionAdapter(Transaction transaction, Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public ActionAdapter(Transaction transaction, Object obj, long j) {
        // Kind 20 is named by no switch here, so every switching method takes its default branch.
        this(transaction, obj, 20);
    }

    public ActionAdapter(Transaction transaction, Slot slot, ItemView itemView, IOException iOException, boolean z) {
        // Kind 19 makes dispatch hand itemView to the sink's onSection.
        this(transaction, itemView, 19);
    }
}
