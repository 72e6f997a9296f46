/*
 * Routes callbacks from several subsystems through one adapter that holds an integer kind and an
 * untyped target. Matroska element and block handlers fill a MatroskaReader, protobuf-style field
 * visitors fill a ParserConfig, ApiResponse or Snapshot, and player callbacks drive a
 * PlayerModuleView or LiveModuleView. Most methods cast target to the one type they expect, so a
 * bridge must be built around the object its caller's methods need, and several methods branch
 * further on kind. The playback callbacks share state on the view: one callback writes seek
 * markers, the advancing flag, the preload key or the danmaku clock, and another reads them, as
 * when onPlaybackError stores a resume position that onFirstFrameRendered seeks to. It also serves
 * as a one-segment index, a single-cue timeline and the child listener of a merging chunk loader,
 * which completes once its pending children have prepared.
 */
package app.catalog;

import app.ui2.MediaChunk;
import app.ui2.PanelAttachTask;
import app.ui2.SampleMetadata;
import app.ui2.SampleSource;

import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import com.peldevia.tvbox.MainActivity;

import app.player.DanmakuItem;
import app.player.DanmakuOverlayView;
import app.player.PlayerModuleView;
import app.player.PreloadTask;
import app.player.TimeFormatter;
import app.player.VodParser;

import app.danmaku.DataHolder;

import app.api.LruCache2;

import app.core.AudioSpec;
import app.core.ColorMapping;
import app.core.ContentKey;
import app.core.DrmScheme;
import app.core.ParserException;
import app.core.Track;

import app.lifecycle.StartupChecker;

import app.media.AudioFlagHelper;

import app.playback.EventDispatcher;

import app.ui.CachedBitmap;

import media.AudioUtils;
import media.PerformancePointUtil;
import media.ProtoBuffer;

import player.StreamUrlParser;
import player.TextTrack;
import player.VideoPlayer;
import player.PlaybackSession;
import player.LoadingSpinner;

import player.live.LiveModuleView;

import app.layout.LayoutFactory;

import audio.frame.RenderFrame;
import audio.frame.SchemeData;
import audio.frame.VodDataSource;

import g0.BlockReader;
import g0.MatroskaReader;
import g0.TrackEntry;

import support.LoadLock;

import app.text.TextFactory;

import subtitle.CueTimeline;

import app.model.Cue;

import util.Assertions;
import util.PacketBuffer;

import app.render.DanmakuConfig;

import q1.RenderContext;

import app.net.ApiResponse;

import s.DrmInitData;

import ui.ViewUtils;

import app.model.EpisodeInfo;
import app.model.SourceEntry;

import v.AudioErrorNotifier;
import v.AudioRenderer;

import index.SegmentIndex;

import dash.UrlRange;

import y.Decoder;
import y.SampleQueue;

import z.ChunkHolder;
import z.ChunkLoader;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PlayerBridge implements FieldVisitor, CueTimeline, SegmentIndex, SampleSource {
  /**
   * Branch selector: the player callbacks treat 4 as a live-channel bridge whose target is a
   * LiveModuleView and every other value as a PlayerModuleView bridge; the field visitors read 0
   * as ParserConfig, 1 as ApiResponse and anything else as Snapshot.
   */
  public final int kind;
  /**
   * Not final, unlike kind, and the constructor taking a boolean leaves it null; a method whose
   * cast does not match the stored object throws ClassCastException.
   */
  public Object target;

  public PlayerBridge(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  private void handleTrackListUpdate(String id, List tracks) {}

  private void releaseRenderers() {}

  private void stopRenderers() {}

  private void onVideoSizeHint(int width, int height) {}

  private void onVideoSizeUpdate(int width, int height) {}

  private void onFrameSize(int width, int height) {}

  private void onDurationHint(int code, long duration) {}

  private void onTimestampHint(int type, long timestamp) {}

  private void onBitrateHint(int code, long bitrate) {}

  private void handleSubtitleTracks(String selectedId, List tracks) {}

  private void handleSessionChange(PlaybackSession session) {}

  private void handleFrameStats(int frameIo, long inputBuffers, int droppedInputCount, int totalDropped, long networkBytes) {}

  public static ViewUtils prepareFormat(ViewUtils source) {
    new CachedBitmap.Callback(24);
    new HashMap<>();
    throw null;
  }

  public DrmInitData getDrmInitData() {
    return null;
  }

  public SampleQueue getSampleQueue() {
    return (SampleQueue) target;
  }

  public UUID getUuid() {
    return DrmScheme.uuid;
  }

  public int getTrackType() {
    return 1;
  }

  /**
   * Stores one unsigned-integer element value. Elements that describe a track call ensureTrack(id)
   * first so currentTrack exists; cluster, block, cue and seek values go on the reader itself, and
   * ids not listed fall to the default branch and are ignored.
   */
  public void handleLongElement(int id, long value) throws ParserException {
    MatroskaReader reader = (MatroskaReader) this.target;
    switch (id) {
      case 131:
        reader.ensureTrack(id);
        reader.currentTrack.trackType = (int) value;
        return;
      case 136:
        reader.ensureTrack(id);
        // Only exactly 1 sets the flag; 0 or any other value clears it.
        reader.currentTrack.flagDefault = value == 1L;
        return;
      case 155:
        // This block duration holds only until parseBlock reads the next block header, which
        // resets blockDurationUs to Long.MIN_VALUE + 1.
        reader.blockDurationUs = reader.scaleTime(value);
        return;
      case 159:
        reader.ensureTrack(id);
        reader.currentTrack.channelCount = (int) value;
        return;
      case 176:
        reader.ensureTrack(id);
        reader.currentTrack.width = (int) value;
        return;
      case 179:
        // cueTimesUs gains one entry for every time element, while cueClusterPositions is guarded
        // by cueClusterPositionSeen.
        reader.ensureCuePoint(id);
        reader.cueTimesUs.add(reader.scaleTime(value));
        return;
      case 186:
        reader.ensureTrack(id);
        reader.currentTrack.height = (int) value;
        return;
      case 215:
        reader.ensureTrack(id);
        reader.currentTrack.number = (int) value;
        return;
      case 231:
        reader.clusterTimeUs = reader.scaleTime(value);
        return;
      case 238:
        reader.additionalIdType = (int) value;
        return;
      case 241:
        // Only the first cluster position of a cue point is recorded
        if (!reader.cueClusterPositionSeen) {
          reader.ensureCuePoint(id);
          reader.cueClusterPositions.add(value);
          reader.cueClusterPositionSeen = true;
        }
        return;
      case 251:
        reader.blockHasReferenceBlock = true;
        return;
      case 16871:
        reader.ensureTrack(id);
        reader.currentTrack.fourcc = (int) value;
        return;
      case 16980:
        // The version and algorithm checks below each accept one value (DocTypeReadVersion accepts
        // 1 or 2) and otherwise throw ParserException, which stops the parse at this element.
        if (value != 3L) {
          throw ParserException.create("ContentCompAlgo " + value + " not supported", (Throwable) null);
        }
        return;
      case 17029:
        if (value < 1L || value > 2L) {
          throw ParserException.create("DocTypeReadVersion " + value + " not supported", (Throwable) null);
        }
        return;
      case 17143:
        if (value != 1L) {
          throw ParserException.create("EBMLReadVersion " + value + " not supported", (Throwable) null);
        }
        return;
      case 18401:
        if (value != 5L) {
          throw ParserException.create("ContentEncAlgo " + value + " not supported", (Throwable) null);
        }
        return;
      case 18408:
        if (value != 1L) {
          throw ParserException.create("AESSettingsCipherMode " + value + " not supported", (Throwable) null);
        }
        return;
      case 20529:
        if (value != 0L) {
          throw ParserException.create("ContentEncodingOrder " + value + " not supported", (Throwable) null);
        }
        return;
      case 20530:
        if (value != 1L) {
          throw ParserException.create("ContentEncodingScope " + value + " not supported", (Throwable) null);
        }
        return;
      case 21420:
        // Stored as an absolute position: the value is relative to the segment content start, so
        // 4,096 with segmentContentPosition 59 gives 4,155.
        reader.seekEntryPosition = value + reader.segmentContentPosition;
        return;
      case 21432:
        {
          int mode = (int) value;
          reader.ensureTrack(id);
          // Values are remapped, not copied: 0 stays 0, 1 becomes 2, 3 becomes 1 and 15 becomes 3;
          // any other value leaves the previous stereoMode.
          switch (mode) {
            case 0:
              reader.currentTrack.stereoMode = 0;
              return;
            case 1:
              reader.currentTrack.stereoMode = 2;
              return;
            case 3:
              reader.currentTrack.stereoMode = 1;
              return;
            case 15:
              reader.currentTrack.stereoMode = 3;
              return;
            default:
              return;
          }
        }
      case 21680:
        reader.ensureTrack(id);
        reader.currentTrack.displayWidth = (int) value;
        return;
      case 21682:
        reader.ensureTrack(id);
        reader.currentTrack.displayUnit = (int) value;
        return;
      case 21690:
        reader.ensureTrack(id);
        reader.currentTrack.displayHeight = (int) value;
        return;
      case 21930:
        reader.ensureTrack(id);
        reader.currentTrack.flagForced = value == 1L;
        return;
      case 21938:
        {
          reader.ensureTrack(id);
          TrackEntry track = reader.currentTrack;
          // Bits per channel and color space mark the track as carrying color info; range,
          // transfer and luminance values are stored without setting hasColorInfo.
          track.hasColorInfo = true;
          track.bitsPerChannel = (int) value;
          return;
        }
      case 21945:
        {
          reader.ensureTrack(id);
          int range = (int) value;
          // Values 1 and 2 swap (1 gives 2, 2 gives 1); any other value keeps the earlier
          // colorRange.
          if (range == 1) {
            reader.currentTrack.colorRange = 2;
          } else if (range == 2) {
            reader.currentTrack.colorRange = 1;
          }
          return;
        }
      case 21946:
        {
          reader.ensureTrack(id);
          int transfer = ColorMapping.transferFromIso((int) value);
          // ColorMapping returns -1 for a value it cannot map, which leaves the existing setting
          // unchanged; the color space case below follows the same rule.
          if (transfer != -1) {
            reader.currentTrack.colorTransfer = transfer;
          }
          return;
        }
      case 21947:
        {
          reader.ensureTrack(id);
          reader.currentTrack.hasColorInfo = true;
          int colorSpace = ColorMapping.colorSpaceFromIso((int) value);
          if (colorSpace != -1) {
            reader.currentTrack.colorSpace = colorSpace;
          }
          return;
        }
      case 21948:
        reader.ensureTrack(id);
        reader.currentTrack.maxContentLuminance = (int) value;
        return;
      case 21949:
        reader.ensureTrack(id);
        reader.currentTrack.maxFrameAverageLuminance = (int) value;
        return;
      case 21998:
        reader.ensureTrack(id);
        reader.currentTrack.maxBlockAdditionId = (int) value;
        return;
      case 22186:
        reader.ensureTrack(id);
        reader.currentTrack.codecDelayNs = value;
        return;
      case 22203:
        reader.ensureTrack(id);
        reader.currentTrack.seekPreRollNs = value;
        return;
      case 25188:
        reader.ensureTrack(id);
        reader.currentTrack.audioBitDepth = (int) value;
        return;
      case 30114:
        reader.blockDiscardPadding = value;
        return;
      case 30321:
        {
          reader.ensureTrack(id);
          int projection = (int) value;
          // Only projection types 0 to 3 are copied; any other value leaves projectionType as it
          // was.
          if (projection == 0) {
            reader.currentTrack.projectionType = 0;
          } else if (projection == 1) {
            reader.currentTrack.projectionType = 1;
          } else if (projection == 2) {
            reader.currentTrack.projectionType = 2;
          } else if (projection == 3) {
            reader.currentTrack.projectionType = 3;
          }
          return;
        }
      case 2352003:
        reader.ensureTrack(id);
        // Cast to int and later used by parseBlock to space the frames of one block, each frame
        // index adding defaultDuration / 1000 to the block time.
        reader.currentTrack.defaultDuration = (int) value;
        return;
      case 2807729:
        reader.timecodeScale = value;
        return;
      default:
        return;
    }
  }

  // SegmentIndex under the media engine's names; the single segment's values are the methods
  // below under this file's names.
  @Override
  public long getFirstSegmentNum() {
    // Resolves to 0 through getLengthUs, so the only segment is number 0.
    return getLengthUs();
  }

  @Override
  public long getSegmentCount(long periodDurationUs) {
    // Always 1 through getSizeHint, whatever the period duration.
    return getSizeHint(periodDurationUs);
  }

  @Override
  public long getTimeUs(long segmentNum) {
    // Every segment starts at 0 through getStartUs.
    return getStartUs(segmentNum);
  }

  @Override
  public long getDurationUs(long segmentNum, long periodDurationUs) {
    // getEndUs returns its second argument, so the one segment spans the whole period: a
    // 600,000,000 µs period gives 600,000,000.
    return getEndUs(segmentNum, periodDurationUs);
  }

  @Override
  public UrlRange getSegmentUrl(long segmentNum) {
    // Every segment number yields the same UrlRange, the bridge's target.
    return getUrlRange(segmentNum);
  }

  @Override
  public long getSegmentNum(long timeUs, long periodDurationUs) {
    // Any time maps to segment 0 through getPositionUs.
    return getPositionUs(timeUs, periodDurationUs);
  }

  /**
   * The selected video format. A positive size is kept where onVideoSizeReady keeps it, so the
   * preload size check sees it before the first frame.
   */
  public void onVideoFormatChanged(LoadingSpinner format) {
    switch (kind) {
      case 4:
        break;
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        // A null format or a non-positive dimension leaves the last stored size in place; kind 4
        // bridges ignore the call.
        if (format != null && format.width > 0 && format.height > 0) {
          view.contentPaddingTop = format.width;
          view.contentPaddingBottom = format.height;
        }
        break;
      }
    }
  }

  public boolean isReadyToPlay() {
    DanmakuOverlayView dv = (DanmakuOverlayView) target;
    // True only when all four positive flags hold and released is false; any one flag off reports
    // not ready.
    return dv.playing && dv.started && dv.canDraw && dv.visible && !dv.released;
  }

  public void onAudioSinkError(Exception error) {
    AudioRenderer renderer = (AudioRenderer) target;
    Assertions.log("MediaCodecAudioRenderer", "Audio sink error", error);
    EventDispatcher dispatcher = renderer.eventDispatcher;
    // The notifier runs through the dispatcher's handler; with no handler the error is only
    // logged.
    Handler handler = dispatcher.handler;
    if (handler != null) {
      handler.post(new AudioErrorNotifier(dispatcher, error, 1));
    }
  }

  public void onTrackGroupsChanged(String selectedPath, List tracks) {
    switch (kind) {
      case 4:
        break;
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        // A fresh copy wrapped unmodifiable, so later changes to the caller's list do not reach
        // view.items; a null list becomes empty.
        ArrayList list = new ArrayList<>();
        if (tracks != null) {
          list.addAll(tracks);
        }
        view.items = Collections.unmodifiableList(list);
        view.label = selectedPath;
        // With fewer than two tracks, the open custom panel is closed only when its tag equals
        // this exact string; a panel with any other tag stays open.
        if (view.items.size() < 2 && view.controlsLayer != null && "fullscreen_custom_panel:\u97f3\u8f68".equals(String.valueOf(view.controlsLayer.getTag()))) {
          view.hideCustomPanel();
        }
        view.refreshSourceButtons();
        break;
      }
    }
  }

  public void onBuffering() {
    switch (kind) {
      case 4:
        LiveModuleView liveView = (LiveModuleView) target;
        liveView.showBuffering();
        break;
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        // Buffering counts as not paused; the status text appears only while hasMedia is false,
        // which onVideoSizeReady turns true.
        view.setPaused(false);
        if (!view.hasMedia) {
          view.updateStatus("\u7f13\u51b2\u4e2d");
        }
        break;
      }
    }
  }

  public void playNextEpisode() {
    int currentIndex;
    int total;
    switch (kind) {
      case 4:
        break;
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        // The advancing flag blocks a second advance while one is under way;
        // updatePlaybackPosition sets the same flag before its own near-end advance.
        if (view.advancing) {
          break;
        }
        currentIndex = view.selectedIndex;
        total = view.getItems().size();
        // Example: selectedIndex 4 of 6 items plays index 5, in mode 3 when a fullscreen panel is
        // open and mode 1 otherwise; at index 5, or with index -1, the end-of-list status text is
        // shown.
        if (currentIndex >= 0 && currentIndex + 1 < total) {
          view.advancing = true;
          boolean inFullscreen = view.fullscreenPanel != null;
          view.playEpisode(view.selectedIndex + 1, inFullscreen ? 3 : 1);
        } else {
          view.setStatusText("\u5df2\u64ad\u5b8c");
        }
        break;
      }
    }
  }

  public void onPlaybackError(String message) {
    String lower;
    switch (kind) {
      case 4: {
        LiveModuleView liveView = (LiveModuleView) target;
        // The log reports the candidate 1-based, so index 0 of 3 candidates prints candidate=1/3,
        // followed by the sanitized URL and the message.
        StringBuilder url = new StringBuilder("Live playback error channel=");
        url.append(LiveModuleView.channelName(liveView.channel));
        url.append(" engine=");
        url.append(LayoutFactory.engineName(liveView.engineType));
        url.append(" candidate=");
        url.append(liveView.candidateIndex + 1);
        url.append("/");
        List candidates = liveView.candidates;
        url.append(candidates == null ? 0 : candidates.size());
        url.append(" url=");
        // A missing list or an out-of-range index logs an empty URL instead of failing.
        String currentUrl =
            liveView.candidateIndex >= 0
                    && liveView.candidates != null
                    && liveView.candidateIndex < liveView.candidates.size()
                ? (String) liveView.candidates.get(liveView.candidateIndex)
                : "";
        url.append(LiveModuleView.sanitizeUrl(currentUrl));
        url.append(" message=");
        url.append(message == null ? "" : message);
        Log.e("LiveModuleView", url.toString());

        List candidateList = liveView.candidates;
        int idx = liveView.candidateIndex;
        boolean shouldIjkRetry = false;
        if (candidateList != null && idx >= 0 && idx < candidateList.size()) {
          String currentUrl2 = (String) liveView.candidates.get(liveView.candidateIndex);
          // The engine switch is tried only from engine type 1, only when the first parsed URL
          // looks like an m3u8 or stream endpoint, and only for an empty message or one containing
          // a listed word; it recreates the player as type 2 and plays the same candidate with the
          // same headers.
          if (liveView.engineType == 1) {
            List parsed = StreamUrlParser.parseUrls(currentUrl2, "https");
            String lowerUrl = parsed.isEmpty() ? "" : (String) parsed.get(0);
            lowerUrl = lowerUrl.toLowerCase(Locale.ROOT);
            if (lowerUrl.contains(".m3u8") || StreamUrlParser.isStreamEndpoint(lowerUrl)) {
              String lowerMsg = message == null ? "" : message.toLowerCase(Locale.ROOT);
              if (lowerMsg.isEmpty()
                  || lowerMsg.contains("播放")
                  || lowerMsg.contains("error")
                  || lowerMsg.contains("source")
                  || lowerMsg.contains("network")
                  || lowerMsg.contains("connection")
                  || lowerMsg.contains("io")
                  || lowerMsg.contains("parsing_manifest_malformed")
                  || lowerMsg.contains("parse manifest")
                  || lowerMsg.contains("unable to parse manifest")
                  || lowerMsg.contains("malformed")) {
                shouldIjkRetry = true;
                liveView.showBuffering();

                StringBuilder ijkLog = new StringBuilder("Retry live candidate with IJK channel=");
                ijkLog.append(LiveModuleView.channelName(liveView.channel));
                ijkLog.append(" candidate=");
                ijkLog.append(liveView.candidateIndex + 1);
                ijkLog.append("/");
                List candidateList2 = liveView.candidates;
                ijkLog.append(candidateList2 != null ? candidateList2.size() : 0);
                ijkLog.append(" url=");
                ijkLog.append(LiveModuleView.sanitizeUrl(currentUrl2));
                Log.i("LiveModuleView", ijkLog.toString());

                liveView.createPlayer(liveView.getContext(), 2);
                liveView.player.setDataSource(currentUrl2, liveView.headers);
                liveView.player.start();
              }
            }
          }
        }

        // Without the switch, the next candidate is tried: index 1 of 3 plays index 2, while the
        // last candidate or an empty list shows the final error text.
        if (!shouldIjkRetry) {
          List list = liveView.candidates;
          if (list != null && !list.isEmpty()) {
            int nextIdx = liveView.candidateIndex + 1;
            if (nextIdx < liveView.candidates.size()) {
              liveView.showBuffering();
              liveView.playCandidate(nextIdx, liveView.headers);
              break;
            }
          }
          liveView.showError("播放错误，请切换频道或稍后重试");
          break;
        }
        break;
      }
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        String msgLower = message == null ? "" : message.toLowerCase(Locale.ROOT);
        // Audio timestamp discontinuity messages, matched case-insensitively, are treated as
        // non-fatal: only the status texts are cleared and playback state is left alone.
        if (!msgLower.isEmpty()
            && (msgLower.contains("unexpecteddiscontinuityexception")
                || msgLower.contains("unexpected audio track timestamp discontinuity")
                || msgLower.contains("audio track timestamp discontinuity"))) {
          Log.w(
              "PlayerModuleView",
              "Suppressed non-fatal playback audio timestamp event: " + message);
          view.updateStatus("");
          view.setStatusText("");
        } else {
          // Danmaku mode and the pending bounds callback are dropped before the retry decision, so
          // both the engine fallback and the error path start from reset stats.
          view.inDanmakuMode = false;
          Handler handler = view.mainHandler;
          if (handler != null) {
            handler.removeCallbacks(view.boundsCache);
          }
          view.resetStats();
          view.setPaused(false);

          // Retry HLS-like sources once with the IJK engine
          String displayKey =
              view.danmakuLayer != null && view.danmakuLayer.key != null
                  ? view.danmakuLayer.key.trim()
                  : "";
          String actualDisplayKey = displayKey == null ? "" : displayKey.trim();
          // Retry needs a non-empty key different from displayName and player type 1; displayName
          // is set to the key before switching, so a repeat error on the same key fails this
          // check.
          if (!actualDisplayKey.isEmpty()
              && !actualDisplayKey.equals(view.displayName)
              && view.currentPlayerType == 1) {
            if (displayKey == null) {
              lower = "";
            } else {
              lower = displayKey.trim().toLowerCase(Locale.ROOT);
            }
            if (!lower.isEmpty()
                && (lower.contains(".m3u8")
                    || lower.contains("%2em3u8")
                    || lower.contains(".php")
                    || lower.contains("/m.php")
                    || lower.contains("format=m3u8")
                    || lower.contains("type=m3u8")
                    || lower.contains("hls")
                    || lower.contains("m3u8"))) {
              String msgLower2 = message == null ? "" : message.toLowerCase(Locale.ROOT);
              boolean shouldFallbackToIjk;
              // A bad HTTP status is excluded even though its text contains error and io; other
              // messages, or an empty one, fall back when they contain any listed word.
              if (msgLower2.contains("error_code_io_bad_http_status")) {
                shouldFallbackToIjk = false;
              } else {
                shouldFallbackToIjk = msgLower2.isEmpty()
                        || msgLower2.contains("error")
                    || msgLower2.contains("source")
                    || msgLower2.contains("network")
                    || msgLower2.contains("connection")
                    || msgLower2.contains("io")
                    || msgLower2.contains("parsing")
                        || msgLower2.contains("manifest")
                        || msgLower2.contains("malformed")
                        || msgLower2.contains("behind live window");
              }
              if (shouldFallbackToIjk) {
                long pos = view.getCurrentPosition();
                VideoPlayer player = view.mediaPlayer;
                // With no player the resume state counts as playing.
                boolean wasPlaying = player == null ? true : player.isPlaying() || !view.hasError;
                view.displayName = actualDisplayKey;
                view.updateStatus("缓冲中");
                view.setStatusText("切换IJK重试");
                // The engine chosen last (preferredPlayerType) comes back on the next episode load.
                view.restorePlayerType = true;
                view.switchPlayerType(2, "IJK", true, false);
                // A positive position is handed to onFirstFrameRendered: stamping lastProgress
                // with the current playbackRequestSerial makes loadedAtMs the saved seek there, so
                // 734,000 ms is restored after the switch.
                if (pos > 0L) {
                  view.lastProgress = view.playbackRequestSerial;
                  view.loadedAtMs = pos;
                  view.ended = wasPlaying;
                  view.setSeekTarget(pos);
                  view.seekTo(pos);
                }
                // Leaves the switch so the error display below is skipped.
                break;
              }
            }
          }

          // Final error path: the prepared position and error time are cleared too, so the next
          // first frame does not resume from them.
          view.inDanmakuMode = false;
          Handler handler2 = view.mainHandler;
          if (handler2 != null) {
            handler2.removeCallbacks(view.boundsCache);
          }
          view.resetStats();
          view.hasPreparedPosition = false;
          view.lastErrorTimeMs = -1L;
          view.focusSet = false;
          view.setPaused(false);
          view.updateStatus("");
          String cleaned = VodParser.cleanStatus(message);
          // The longer text is used when cleanStatus leaves nothing of the message and the shorter
          // one otherwise; the raw message itself is never displayed.
          String finalStatus = cleaned.isEmpty()
              ? "播放错误，请切换线路或稍后重试"
              : "播放错误";
          view.showError(finalStatus);
          view.setStatusText(finalStatus);
        }
        break;
      }
    }
  }

  public void onFirstFrameRendered() {
    long currentPos;
    boolean hasActualPos;
    long savedTime;
    long elapsed;
    long rawPos;
    switch (kind) {
      case 4: {
        LiveModuleView liveView = (LiveModuleView) target;
        liveView.loadingView.setPlayerLoadingStatus("");
        TextView statusText = liveView.statusText;
        statusText.setText("");
        // 8 is View.GONE, so the empty status line stops taking space.
        statusText.setVisibility(8);
        LiveModuleView.logLiveSuccess(liveView, "first-frame");
        break;
      }
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        VideoPlayer player = view.mediaPlayer;
        // Without a player the last reported position is used.
        currentPos = player == null ? view.lastPosition : player.getCurrentPosition();
        view.autoPlay = true;
        // focusSet records that a prepared position lies in the ending range; further down it
        // selects resetState instead of maybeSkipEnding.
        if (view.hasPreparedPosition && view.isInEndingRange(currentPos)) {
          view.focusSet = true;
        }

        if (view.hasPreparedPosition && view.isInEndingRange(currentPos)) {
          if (view.loadingInfo != null) {
            view.loadingInfo.applyStatus(view.loadingInfo.loadingStatus, "", false);
          }
          if (view.loadingView != null) {
            view.loadingView.applyStatus(view.loadingView.loadingStatus, "", false);
          }
        }

        // savedTime counts only when lastProgress matches the current request serial, as
        // onPlaybackError arranges, so a position stamped for an earlier request is ignored.
        savedTime = view.lastProgress == view.playbackRequestSerial ? view.loadedAtMs : 0L;
        hasActualPos = view.hasPreparedPosition;
        elapsed = view.lastErrorTimeMs;
        rawPos = view.lastTick;
        currentPos = view.getCurrentPosition();

        // Resume target: saved seek, then error position, then last tick, then current position
        long candidate = Math.max(0L, savedTime);
        // Example: savedTime 0, lastErrorTimeMs 120,000 and hasPreparedPosition true give 120,000;
        // with hasPreparedPosition false the error time is passed over and lastTick, then the
        // player position, is tried.
        if (candidate <= 0L) {
          candidate = Math.max(0L, elapsed);
          if (!hasActualPos || candidate <= 0L) {
            candidate = Math.max(0L, rawPos);
            if (candidate <= 0L) {
              candidate = Math.max(0L, currentPos);
            }
          }
        }

        // Any of the three markers makes the view seek and clears lastTick so it is not replayed;
        // with none of them only the danmaku overlay clock is rebased to the candidate.
        if (savedTime > 0L) {
          view.lastTick = 0L;
          view.seekTo(candidate);
        } else if (view.hasPreparedPosition) {
          view.lastTick = 0L;
          view.seekTo(candidate);
        } else if (view.lastTick > 0L) {
          view.lastTick = 0L;
          view.seekTo(candidate);
        } else {
          DanmakuOverlayView actualPlayerView = view.getActivePlayer();
          if (actualPlayerView != null) {
            actualPlayerView.basePositionMs = Math.max(0L, candidate);
            actualPlayerView.baseRealtimeMs = SystemClock.elapsedRealtime();
            actualPlayerView.recordPosition(actualPlayerView.basePositionMs);
            actualPlayerView.resetForSeek(-1L);
            actualPlayerView.refreshLayout();
            actualPlayerView.seekTo(actualPlayerView.basePositionMs);
          }
        }

        // A non-negative lastFrameTime is consumed once: it goes back to -1 and danmaku are
        // disabled.
        if (view.lastFrameTime >= 0L) {
          view.lastFrameTime = -1L;
          view.setDanmakuEnabled(false);
        }

        if (view.hasPreparedPosition && view.focusSet) {
          view.resetState();
        } else {
          long posNow = view.mediaPlayer == null ? view.lastPosition : view.mediaPlayer.getCurrentPosition();
          view.maybeSkipEnding(posNow);
        }

        view.applyPendingSeek();
        // autoPlay was set true above, so the lock follows !hasPreparedPosition.
        view.setLocked(view.autoPlay && !view.hasPreparedPosition);
        boolean controlsAvailable = view.isControlsAvailable();
        boolean shouldPause = false;
        // Paused only when controls are available and no prepared position exists.
        if (controlsAvailable) {
          shouldPause = !view.hasPreparedPosition;
        }
        view.setPaused(shouldPause);
        view.updateStatus("");
        view.resetPanels();
        view.setStatusText("");
        break;
      }
    }
  }

  public void onLoaderPrepared() {
    ChunkLoader loader = (ChunkLoader) target;
    // Each child's prepared callback decrements pendingCount; only a call that leaves it at zero
    // or below merges the groups and notifies the callback.
    if (--loader.pendingCount > 0) {
      return;
    }
    // Two passes: the first sizes the array, the second copies groups in child order, so children
    // with 2 and 3 groups fill indices 0-1 and then 2-4 of a 5-element array.
    int total = 0;
    for (ChunkHolder holder : loader.loaders) {
      holder.checkPrepared();
      total += holder.trackGroups.length;
    }
    Track[] groups = new Track[total];
    int index = 0;
    for (ChunkHolder holder : loader.loaders) {
      holder.checkPrepared();
      int count = holder.trackGroups.length;
      for (int i = 0; i < count; i++) {
        holder.checkPrepared();
        groups[index] = holder.trackGroups.get(i);
        index++;
      }
    }
    // The merged groups are set before onPrepared so the callback reads the complete set.
    loader.trackGroups = new PanelAttachTask(groups);
    loader.callback.onPrepared(loader);
  }

  public void updatePlaybackPosition(long position, long duration) {
    PlayerModuleView view;
    switch (kind) {
      case 4: {
        LiveModuleView liveView = (LiveModuleView) target;
        // Live bridges ignore position and duration and only reapply the current speed.
        liveView.updateSpeed(liveView.speed);
        break;
      }
      default: {
        view = (PlayerModuleView) target;
        String timeStr = PlayerModuleView.currentTimeText();
        // Every step below needs fullscreenState; without it the tick changes nothing.
        if (view.fullscreenState != null) {
          view.lastPosition = Math.max(0L, position);
          view.lastDuration = Math.max(0L, duration);
          boolean looping = view.isLooping;
          long pressureStart = view.renderPressureStartMs;
          long now = SystemClock.elapsedRealtime();
          // Render pressure counts as recovered after 3,000 ms: started at 10,000 elapsed ms, the
          // flag clears on the first tick at 13,000 or later.
          if (looping && pressureStart > 0L && now - pressureStart >= 3000L) {
            view.isLooping = false;
            view.renderPressureStartMs = 0L;
            Log.i("PlayerModuleView", "Video render pressure recovered after stable playback");
            view.setControlsEnabled(false);
          }
          if (view.mediaPlayer != null) {
            long totalDuration = view.introSkipMs;
            // Intro skip happens once per episode (introHandled). When introSkipMs is positive and
            // shorter than the media, and playback is within the first min(90 s, introSkipMs),
            // playback jumps to introSkipMs. For example, 85,000 with position 3,000 seeks to
            // 85,000.
            long beginTime = !view.introHandled && totalDuration > 0L && duration > totalDuration && position >= 0L && position <= Math.min(90000L, totalDuration) ? totalDuration : -1L;
            if (beginTime >= 0L) {
              view.introHandled = true;
              // Both the media player and the view seek, and the fullscreen times are updated
              // right away with the skip target.
              view.mediaPlayer.seekTo(beginTime);
              if (view.fullscreenState != null) {
                view.fullscreenState.setTimes(beginTime, duration, PlayerModuleView.currentTimeText());
              }
              view.seekTo(beginTime);
              view.setStatusText2("跳过片头");
              view.scheduleHideControls();
            } else {
              long footTime = view.outroSkipMs;
              // outroSkipMs is the outro length. For example, duration 2,400,000 and 90,000 trigger
              // the next episode from 2,310,000, once per episode (outroHandled).
              if (!view.outroHandled && footTime > 0L && duration > footTime && position >= duration - footTime) {
                view.outroHandled = true;
                view.playNextEpisode();
              }
            }
          }
          // Near-end advance: within 800 ms of the end with a next item, so duration 1,800,000 at
          // 1,799,300 plays the next index; the advancing flag stops later ticks from starting it
          // again.
          if (!view.advancing) {
            int idx = view.selectedIndex;
            int total = view.getItems().size();
            if (duration > 0L && position >= duration - 800L && idx >= 0 && idx + 1 < total) {
              view.advancing = true;
              view.playEpisode(idx + 1, view.fullscreenPanel == null ? 1 : 3);
            }
          }
          if (view.aspectConfig != null) {
            SourceEntry epSource = view.getCurrentEpisode();
            if (epSource != null) {
              int selIdx = view.selectedIndex;
              String srcName = epSource.name;
              List episodes = epSource.episodes;
              // cacheReady is true when the next episode's key is already in lastErrorMessage
              // (which the preload below sets) or in cacheMap, and also when there is no next
              // episode.
              boolean cacheReady = false;
              if (selIdx + 1 >= 0 && selIdx + 1 < episodes.size()) {
                EpisodeInfo nextEp = (EpisodeInfo) episodes.get(selIdx + 1);
                String nextKey = TextFactory.buildEpisodeKey(selIdx + 1, srcName, nextEp.episodeId, nextEp.episodeTitle);
                if (nextKey.equals(view.lastErrorMessage) || view.cacheMap.containsKey(nextKey)) {
                  cacheReady = true;
                }
              } else {
                cacheReady = true;
              }
              int pad = view.contentPaddingTop;
              int hdr = view.contentPaddingBottom;
              int shortSide = Math.max(0, pad);
              int longSide = Math.max(0, hdr);
              int tileSide = Math.max(shortSide, longSide);
              int gridSide = Math.min(shortSide, longSide);
              // Preload is skipped for large video, where the sides reach 3840 and 1600 (3840x2160
              // does), and while render pressure is active; 1920x1080 allows it.
              boolean wantLarge = tileSide >= 3840 && gridSide >= 1600;
              if (view.isLooping) wantLarge = true;
              DataHolder toPreload = null;
              if (!episodes.isEmpty() && !wantLarge && !cacheReady && duration > 0L && position >= 0L && selIdx >= 0 && selIdx < episodes.size() - 1) {
                long remain = duration - position;
                // The preload starts within the last 300,000 ms: duration 2,700,000 at 2,450,000
                // leaves 250,000 and qualifies.
                if (remain >= 0L && remain <= 300000L) {
                  EpisodeInfo nextEp = (EpisodeInfo) episodes.get(selIdx + 1);
                  toPreload = new DataHolder(srcName, nextEp, TextFactory.buildEpisodeKey(selIdx + 1, srcName, nextEp.episodeId, nextEp.episodeTitle));
                }
              }
              if (toPreload != null) {
                // The key is recorded before the thread starts, which makes cacheReady true on
                // later ticks, so they do not start the preload again while the key stays there.
                view.lastErrorMessage = (String) toPreload.third;
                new Thread(new PreloadTask(view, toPreload, 0), "sunshine-next-episode-preload").start();
              }
            }
          }
          long now2 = System.currentTimeMillis();
          // Progress is saved at most once per 10,000 ms of wall-clock time.
          if (now2 - view.lastTapTime >= 10000L) {
            view.saveProgress(position, duration, false);
            view.lastTapTime = now2;
          }
          view.maybeSkipEnding(position);
          long infoStartMs;
          // A pending seek shows its target; otherwise a prepared position shows lastErrorTimeMs
          // when it is non-negative, and every other case shows the reported position.
          if (view.seekPending && (infoStartMs = view.seekTargetMs) >= 0L) {
            view.fullscreenState.setTimes(infoStartMs, duration, timeStr);
          } else {
            long realPosition = view.hasPreparedPosition ? Math.max(0L, view.lastErrorTimeMs < 0L ? position : (long) view.lastErrorTimeMs) : Math.max(0L, position);
            view.fullscreenState.setTimes(realPosition, duration, timeStr);
          }
          // The danmaku overlay follows the player only when no prepared position is in effect.
          if (!view.hasPreparedPosition) {
            DanmakuOverlayView currentPlayer = view.getActivePlayer();
            if (currentPlayer != null) {
              long playbackPositionMs = Math.max(0L, position);
              long currentPositionMs = currentPlayer.getCurrentPosition();
              // Whether danmaku exist around the playback position, so a small drift may be smoothed
              boolean nearbyReuse = false;
              if (!currentPlayer.timeIndex.isEmpty()
                  || !currentPlayer.recentItems.isEmpty()
                  || !currentPlayer.activeItems.isEmpty()
                  || !currentPlayer.filteredItems.isEmpty()) {
                if (currentPlayer.hasNearbyItem(playbackPositionMs, currentPlayer.activeItems)) {
                  nearbyReuse = true;
                } else {
                  List filtered = currentPlayer.filteredItems;
                  boolean recentFiltered = false;
                  if (filtered != null && !filtered.isEmpty()) {
                    // An item counts as recent when it appeared within the last durationSeconds
                    // seconds (at least 1): with 8, position 100,000 and an item at 94,000, 6,000
                    // is within 8,000.
                    long windowMs = Math.max(1L, currentPlayer.durationSeconds) * 1000L;
                    for (DanmakuItem item : (List<DanmakuItem>) filtered) {
                      if (item == null) {
                        continue;
                      }
                      long sinceStart = playbackPositionMs - Math.max(0L, item.timeMs);
                      if (sinceStart >= 0L && sinceStart <= windowMs) {
                        recentFiltered = true;
                        break;
                      }
                    }
                  }
                  // Without a recent item, the distance to the nearest upcoming filtered item is
                  // measured; 12,000 ms or less counts as nearby.
                  long filteredDistance = -1L;
                  if (!recentFiltered && filtered != null && !filtered.isEmpty()) {
                    long nearest = Long.MAX_VALUE;
                    for (DanmakuItem item : (List<DanmakuItem>) filtered) {
                      if (item != null) {
                        long itemTime = Math.max(0L, item.timeMs);
                        if (itemTime >= playbackPositionMs) {
                          nearest = Math.min(nearest, itemTime - playbackPositionMs);
                        }
                      }
                    }
                    if (nearest != Long.MAX_VALUE) {
                      filteredDistance = nearest;
                    }
                  }
                  if (recentFiltered || (filteredDistance >= 0L && filteredDistance <= 12000L)) {
                    nearbyReuse = true;
                  } else if (!currentPlayer.recentItems.isEmpty()) {
                    nearbyReuse = currentPlayer.hasNearbyItem(playbackPositionMs, currentPlayer.recentItems);
                  } else {
                    // When recentItems is empty, the timeIndex buckets for the current second and
                    // the next 12, thirteen in all, are checked for any entry.
                    int startSecond = (int) Math.max(0L, playbackPositionMs / 1000L);
                    for (int second = startSecond; second <= startSecond + 12; second++) {
                      List bucket = (List) currentPlayer.timeIndex.get(second);
                      if (bucket != null && !bucket.isEmpty()) {
                        nearbyReuse = true;
                        break;
                      }
                    }
                  }
                }
              }
              boolean shouldAlignAfterIdle = currentPlayer.syncPending;
              long syncDelta =
                  Math.max(0L, playbackPositionMs)
                      - Math.max(0L, currentPositionMs);
              // Seek hard unless: for a gap of 1,500 ms or more, the overlay is behind, items are
              // nearby and no idle realignment is pending; for a smaller gap, items are nearby or
              // the gap is at most 260 ms. A 900 ms gap with no nearby items seeks hard.
              boolean hardSeek =
                  !(Math.abs(syncDelta) >= 1500L
                      ? syncDelta > 0L && nearbyReuse && !shouldAlignAfterIdle
                      : nearbyReuse || Math.abs(syncDelta) <= 260L);
              currentPlayer.syncPending = false;
              if (hardSeek) {
                currentPlayer.basePositionMs = playbackPositionMs;
              } else {
                long targetMs = Math.max(0L, playbackPositionMs);
                // An overlay that has not started takes the playback position directly.
                if (currentPlayer.started) {
                  // Move gradually toward the playback position instead of jumping
                  long current = Math.max(0L, currentPositionMs);
                  long drift = targetMs - current;
                  long absDrift = Math.abs(drift);
                  // A small negative drift never moves the overlay backward; within 260 ms it
                  // moves a sixth of the drift (240 gives +40); a larger positive drift moves 260
                  // ms per tick.
                  if (drift < 0L && absDrift < 1500L) {
                    targetMs = current;
                  } else if (absDrift <= 260L) {
                    targetMs = drift / 6L + current;
                  } else if (drift >= 0L || absDrift < 1500L) {
                    targetMs = (drift > 0L ? 260 : -260) + current;
                  }
                }
                currentPlayer.basePositionMs = targetMs;
              }
              currentPlayer.baseRealtimeMs = SystemClock.elapsedRealtime();
              if (hardSeek) {
                // Only hard seeks record the position; smooth steps just move the base time.
                currentPlayer.recordPosition(currentPlayer.basePositionMs);
              }
              if (!currentPlayer.ready) {
                currentPlayer.refreshLayout();
              }
              currentPlayer.updatePlayback();
            }
          }
          view.refreshProgressViews();
        }
        break;
      }
    }
  }

  public void onVideoSizeReady(int width, int height) {
    long posNow;
    switch (kind) {
      case 4: {
        LiveModuleView liveView = (LiveModuleView) target;
        liveView.loadingView.setPlayerLoadingStatus("");
        TextView statusText = liveView.statusText;
        statusText.setText("");
        statusText.setVisibility(8);
        LiveModuleView.logLiveSuccess(liveView, "ready");
        break;
      }
      default: {
        PlayerModuleView view = (PlayerModuleView) target;
        // hasMedia stops onBuffering from showing its status text, and positive dimensions feed
        // the preload size check in updatePlaybackPosition.
        view.hasMedia = true;
        if (width > 0 && height > 0) {
          view.contentPaddingTop = width;
          view.contentPaddingBottom = height;
        }
        // A ready video clears render pressure the same way the recovery branch in
        // updatePlaybackPosition does.
        view.isLooping = false;
        view.renderPressureStartMs = 0L;
        view.setControlsEnabled(false);

        VideoPlayer player = view.mediaPlayer;
        posNow = player == null ? view.lastPosition : player.getCurrentPosition();
        if (view.hasPreparedPosition && view.isInEndingRange(posNow)) {
          view.focusSet = true;
        }

        // Paused exactly when controls are available, unlike onFirstFrameRendered, which also
        // requires no prepared position.
        view.setPaused(view.isControlsAvailable());
        view.updateLayout();
        view.resetPanels();
        TimeFormatter panel = view.fullscreenState;
        if (panel != null) {
          panel.width = width;
          panel.height = height;
        }
        view.applyPendingSeek();
        view.setStatusText("");
        break;
      }
    }
  }

  public void onLiveTrackChanged(String currentId, List tracks) {
    switch (kind) {
      case 4:
        break;
      default: {
        PlayerModuleView moduleView = (PlayerModuleView) target;
        ArrayList list = new ArrayList<>();

        if (tracks != null) {
          list.addAll(tracks);
        }

        // Same copy-and-wrap as the audio track list; a null list becomes empty.
        moduleView.textTracks = Collections.unmodifiableList(list);
        moduleView.selectedTextTrackId = currentId;

        // With a preferred-language keyword and a player, the first track whose normalized
        // language equals the normalized keyword wins.
        if (!moduleView.keyword.isEmpty() && moduleView.mediaPlayer != null) {
          List recentlyRefreshed = moduleView.textTracks;
          String keywordKey = StreamUrlParser.normalizeKey(moduleView.keyword);
          String matchedId = null;
          if (!keywordKey.isEmpty() && recentlyRefreshed != null && !recentlyRefreshed.isEmpty()) {
            for (TextTrack track : (List<TextTrack>) recentlyRefreshed) {
              if (track != null && keywordKey.equals(StreamUrlParser.normalizeKey(track.language))) {
                matchedId = track.id;
                break;
              }
            }
            if (matchedId == null) {
              // Fall back to matching the language part before '-'
              int dash = keywordKey.indexOf(45);
              // A key such as en-us then matches a track key en-gb, both shortening to en; a key
              // without a dash is compared whole.
              String shortKeyword = dash >= 0 ? keywordKey.substring(0, dash) : keywordKey;

              for (TextTrack track : (List<TextTrack>) recentlyRefreshed) {
                if (track != null) {
                  String candidate = StreamUrlParser.normalizeKey(track.language);
                  int candidateDash = candidate.indexOf(45);
                  if (shortKeyword.equals(candidateDash >= 0 ? candidate.substring(0, candidateDash) : candidate)) {
                    matchedId = track.id;
                    break;
                  }
                }
              }
            }
          }

          // A different match switches subtitles and returns without refreshing the buttons; a
          // match equal to currentId, or no match, falls through to the refresh.
          if (matchedId != null && !matchedId.equals(currentId)) {
            moduleView.mediaPlayer.setSubtitle(matchedId);
            break;
          }
        }

        moduleView.refreshSourceButtons();
        break;
      }
    }
  }

  @Override
  public long getStartUs(long firstSampleTime) {
    return 0L;
  }

  public void applySession(PlaybackSession session) {
    PlaybackSession selected;
    switch (kind) {
      case 4:
        break;
      default:
        PlayerModuleView view = (PlayerModuleView) target;
        if (session == null) {
          selected = PlaybackSession.EMPTY;
        } else {
          selected = session;
        }
        break;
    }
  }

  @Override
  public long getOffsetUs(long durationSec, long startOffset) {
    return 0L;
  }

  public void onTrackDisabled(SampleMetadata metadata) {}

  @Override
  public int findIndex(long offsetPosition) {
    // For a timeline whose only event is at time 0: a time before 0 has its next event at index 0,
    // and 0 or later has none (-1).
    return offsetPosition >= 0L ? -1 : 0;
  }

  public void handleEpisodeEnd(SampleMetadata metadata) {}

  public boolean isSupportedFormat(String mimeType) {
    return false;
  }

  @Override
  public long getEndUs(long position, long duration) {
    return duration;
  }

  /**
   * Runs the configured filters in array order against one cue; the first non-null filter that
   * returns true sets the cue's priority to 0 and stops, and an empty or all-null array returns
   * false.
   */
  public boolean drawDanmaku(Cue cue, int left, boolean overlapping) {
    RenderContext context = (RenderContext) target;
    DanmakuConfig config = context.config;
    EntryCollector collector = config.filters;
    RenderFrame state = context.state;

    master.flame.danmaku.controller.i_2[] filters =
        (master.flame.danmaku.controller.i_2[]) collector.filterArray;
    master.flame.danmaku.controller.i_2 filter;
    int filtersIndex = 0, numFilters = filters.length;
    while (filtersIndex < numFilters) {
      filter = filters[filtersIndex++];
      if (filter != null) {
        boolean filtered = filter.b(cue, left, state, overlapping, config);
        // lifetime is overwritten with the counter's flag after every filter call, whether or not
        // the cue was filtered.
        cue.lifetime = config.counters.filterFlag;
        if (filtered) {
          cue.priority = 0;
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public long getSampleTime(int index) {
    // Only index 0 exists, and its time is 0.
    Assertions.checkState(index == 0);
    return 0L;
  }

  @Override
  public long getPositionUs(long currentTimeSec, long streamEndUs) {
    return 0L;
  }

  @Override
  public List getCues(long timeUs) {
    // Negative times have no cues; from 0 on, the target list is returned whole.
    return timeUs >= 0L ? (List) target : Collections.emptyList();
  }

  /** A child of the merging loader has prepared; the last one to do so completes the loader. */
  @Override
  public void onPrepared(MediaChunk chunk) {
    onLoaderPrepared();
  }

  @Override
  public void releaseChunk(MediaChunk chunk) {
    ChunkLoader loader = (ChunkLoader) target;
    // Release is reported for the merging loader as a whole, not for the child chunk passed in.
    loader.callback.releaseChunk(loader);
  }

  @Override
  public long getSeekUs(long offset, long reference) {
    // Long.MIN_VALUE + 1, the same value parseBlock writes to blockDurationUs at each block start.
    return -9223372036854775807L;
  }

  @Override
  public UrlRange getUrlRange(long positionSec) {
    return (UrlRange) target;
  }

  @Override
  public int getCount() {
    return 1;
  }

  public void setRenderSelected(int index, boolean selected) {
    LoadLock mp4Box = (LoadLock) target;
    // Only selection acquires; deselecting does nothing here.
    if (selected) {
      mp4Box.acquire(index);
    }
  }

  public void waitForNetwork() {
    MainActivity host = ((StartupChecker) target).activity;

    // Polls every 250 ms for up to 15,000 ms, blocking the calling thread; a network that comes up
    // after one second is seen on about the fifth check.
    long expireAt = System.currentTimeMillis() + 15000L;
    while (System.currentTimeMillis() < expireAt) {
      if (hasVerifiedInternet(host)) {
        return;
      }
      try {
        Thread.sleep(250L);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and gives up at once.
        Thread.currentThread().interrupt();
        return;
      }
    }
    hasVerifiedInternet(host);
  }

  private boolean hasVerifiedInternet(MainActivity host) {
    // A missing manager, network or capability set each count as no internet.
    ConnectivityManager cm =
        (ConnectivityManager) AudioUtils.getConnectivityService(host);
    boolean verifiedInternet = false;
    if (cm != null) {
      Network network = cm.getActiveNetwork();
      if (network != null) {
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps != null) {
          verifiedInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
      }
    }
    return verifiedInternet;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public void visitLongField(int fieldId, long value) {
    switch (kind) {
      // Field numbers map to config members and unknown numbers are ignored; field 20 is true for
      // any non-zero value.
      case 0: {
        ParserConfig config = (ParserConfig) target;
        if (fieldId == 1) {
          config.id = (int) value;
        } else if (fieldId == 9) {
          config.timeScale = (int) value;
        } else if (fieldId == 15) {
          config.bitDepth = (int) value;
        } else if (fieldId == 20) {
          config.enabled = value != 0L;
        }
        break;
      }
      case 1: {
        ApiResponse response = (ApiResponse) target;
        // Only field 2 is stored for responses.
        if (fieldId != 1 && fieldId == 2) {
          response.statusCode = (int) value;
        }
        break;
      }
      default: {
        Snapshot snapshot = (Snapshot) target;
        // Field 1 is the timestamp and 4 to 8 fill the rest, with 7 true for any non-zero value;
        // other numbers are ignored.
        if (fieldId != 1) {
          if (fieldId == 4) {
            snapshot.code = (int) value;
          } else if (fieldId == 5) {
            snapshot.size = (int) value;
          } else if (fieldId == 6) {
            snapshot.retries = (int) value;
          } else if (fieldId == 7) {
            snapshot.compressed = value != 0L;
          } else if (fieldId == 8) {
            snapshot.expires = value;
          }
        } else {
          snapshot.timestamp = value;
        }
        break;
      }
    }
  }

  @Override
  public long getLengthUs() {
    return 0L;
  }

  @Override
  public void visitIntField(int fieldId, int value) {}

  /**
   * Reads one binary element. Ids 161 and 163 carry block data and move the reader's blockState
   * across calls: 0 reads the header, 1 reads lacing and timing, 2 reads frames. Id 165 is extra
   * block data, the other listed ids are whole payloads, and an unlisted id throws.
   */
  public void parseBlock(int id, int size, VodDataSource input) throws ParserException {
    MatroskaReader reader = (MatroskaReader) this.target;
    BlockReader blockReader = reader.blockReader;
    SparseArray<TrackEntry> tracks = reader.tracks;
    PacketBuffer intBuffer = reader.intBuffer;
    PacketBuffer entry = reader.scratch;
    if (id != 161 && id != 163) {
      if (id != 165) {
        // Non-block tags
        switch (id) {
          default:
            throw ParserException.create("Unexpected id: " + id, (Throwable) null);
          case 18402:
            byte[] keyId = new byte[size];
            input.readFully(keyId, 0, size);
            reader.ensureTrack(id);
            reader.currentTrack.schemeData = new SchemeData(1, 0, 0, keyId);
            return;
          case 21419:
            // The value is right-aligned in a zeroed four-byte buffer, so a payload of one to four
            // bytes reads as one unsigned number; two bytes land at offsets 2 and 3.
            Arrays.fill(intBuffer.data, (byte) 0);
            input.readFully(intBuffer.data, 4 - size, size);
            intBuffer.setPosition(0);
            reader.encodingType = (int) intBuffer.readUnsignedInt();
            return;
          case 25506:
            reader.ensureTrack(id);
            reader.currentTrack.contentEncryption = new byte[size];
            input.readFully(reader.currentTrack.contentEncryption, 0, size);
            return;
          case 30322:
            reader.ensureTrack(id);
            byte[] codecPrivate = new byte[size];
            reader.currentTrack.codecPrivate = codecPrivate;
            input.readFully(codecPrivate, 0, size);
            return;
          case 16877:
            reader.ensureTrack(id);
            // Source data is kept only for these two fourcc values; otherwise the payload is
            // skipped so the input stays aligned on the next element.
            if (reader.currentTrack.fourcc == 1685485123
                || reader.currentTrack.fourcc == 1685480259) {
              byte[] sourceData = new byte[size];
              reader.currentTrack.sourceData = sourceData;
              input.readFully(sourceData, 0, size);
            } else {
              input.skipFully(size);
            }
            return;
          case 16981:
            reader.ensureTrack(id);
            byte[] keyBytes = new byte[size];
            reader.currentTrack.contentKeyId = keyBytes;
            input.readFully(keyBytes, 0, size);
            return;
        }
      } else {
        if (reader.blockState == 2) {
          TrackEntry track = (TrackEntry) tracks.get(reader.blockTrack);
          PacketBuffer additionalData = reader.blockAdditionalData;
          // Additional data is kept only for additionalIdType 4 on V_VP9 tracks; any other case is
          // skipped.
          if (reader.additionalIdType != 4 || !"V_VP9".equals(track.codecId)) {
            input.skipFully(size);
            return;
          }
          additionalData.ensureCapacity(size);
          input.readFully(additionalData.data, 0, size);
          return;
        }
      }
    } else {
      if (reader.blockState == 0) {
        // The track number is a variable-length integer; its byte length is saved so later sizes
        // can exclude it, and the block duration goes back to the unset value until an element
        // sets it.
        reader.blockTrack = (int) blockReader.readVint(input, false, true, 8);
        reader.blockHeaderLength = blockReader.length;
        reader.blockDurationUs = -9223372036854775807L;
        reader.blockState = 1;
        entry.ensureCapacity(0);
      }
      TrackEntry trackEntry = (TrackEntry) tracks.get(reader.blockTrack);
      // Blocks for unknown tracks are skipped, less the header bytes already consumed, and the
      // state returns to 0.
      if (trackEntry == null) {
        input.skipFully(size - reader.blockHeaderLength);
        reader.blockState = 0;
        return;
      }
      // Dereferencing contentEncoding throws NullPointerException when it is null, before any
      // frame is read.
      trackEntry.contentEncoding.getClass();
      if (reader.blockState == 1) {
        reader.ensureBuffered(input, 3);
        // Bits 1-2 of the flags byte, scratch byte 2, give the lacing type; 0 means one frame
        // filling the rest, so size 1,000 with a 1-byte header gives 996.
        int lacing = (entry.data[2] & 6) >> 1;
        if (lacing == 0) {
          reader.frameCount = 1;
          int[] sizes = reader.frameSizes;
          if (sizes == null) {
            sizes = new int[1];
          } else if (sizes.length < 1) {
            sizes = new int[Math.max(sizes.length * 2, 1)];
          }
          reader.frameSizes = sizes;
          sizes[0] = size - reader.blockHeaderLength - 3;
        } else {
          reader.ensureBuffered(input, 4);
          // Byte 3 holds frame count minus one, so 1 to 256 frames; the reused sizes array grows
          // to the larger of double its length and the count, so 4 slots needing 6 become 8.
          reader.frameCount = (entry.data[3] & 255) + 1;
          int[] sizes = reader.frameSizes;
          if (sizes == null) {
            sizes = new int[reader.frameCount];
          } else if (sizes.length < reader.frameCount) {
            sizes = new int[Math.max(sizes.length * 2, reader.frameCount)];
          }
          reader.frameSizes = sizes;
          if (lacing == 2) {
            // Fixed-size lacing
            int frameSize = (size - reader.blockHeaderLength - 4) / reader.frameCount;
            Arrays.fill(reader.frameSizes, 0, reader.frameCount, frameSize);
          } else if (lacing == 1) {
            // Xiph lacing
            int offset = 4;
            int durationUs = 0;

            // Each size but the last is a run of 255 bytes ended by a smaller byte, so 255 then 44
            // gives 299; durationUs sums these sizes.
            for (int i = 0; i < reader.frameCount - 1; i++) {
              reader.frameSizes[i] = 0;

              while (true) {
                int index = offset + 1;
                reader.ensureBuffered(input, index);
                int lace = entry.data[offset] & 255;
                reader.frameSizes[i] += lace;
                offset = index;
                if (lace != 255) {
                  durationUs += reader.frameSizes[i];
                  break;
                }
              }
            }

            int frameIndex = reader.frameCount - 1;
            // The last frame takes what remains after the header, the lace bytes and the earlier
            // frames.
            reader.frameSizes[frameIndex] = size - reader.blockHeaderLength - offset - durationUs;
          } else {
            if (lacing != 3) {
              throw ParserException.create("Unexpected lacing value: " + lacing, (Throwable) null);
            }
            // EBML lacing: sizes after the first are signed deltas
            int offset = 4;
            int durationUs = 0;

            for (int i = 0; i < reader.frameCount - 1; i++) {
              reader.frameSizes[i] = 0;
              int index = offset + 1;
              reader.ensureBuffered(input, index);
              if (entry.data[offset] == 0) {
                throw ParserException.create("No valid varint length mask found", (Throwable) null);
              }

              long lengthLong = 0L;
              int maskIndex = 0;

              // The position of the leading 1 bit gives the length: maskIndex 0 means one byte, 1
              // two bytes, up to 8; the marker bit is removed and the following bytes are appended
              // big-endian.
              while (maskIndex < 8) {
                int mask = 1 << 7 - maskIndex;
                if ((entry.data[offset] & mask) != 0) {
                  int lengthMinusOne = index + maskIndex;
                  reader.ensureBuffered(input, lengthMinusOne);
                  lengthLong = entry.data[offset] & 255 & ~mask;

                  for (int i2 = index; i2 < lengthMinusOne; i2++) {
                    lengthLong = lengthLong << 8 | entry.data[i2] & 255;
                  }

                  // Sizes after the first are signed: the bias (1 << (7n + 6)) - 1 for n =
                  // maskIndex is subtracted, so a single byte 0xC1 gives 65 - 63 = +2, added to
                  // the previous size.
                  if (i > 0) {
                    lengthLong -= (1L << maskIndex * 7 + 6) - 1L;
                  }

                  index = lengthMinusOne;
                  break;
                }

                maskIndex++;
              }

              // A result outside the int range throws instead of being truncated.
              if (lengthLong < -2147483648L || lengthLong > 2147483647L) {
                throw ParserException.create("EBML lacing sample size out of range.", (Throwable) null);
              }

              int frameSizeDelta = (int) lengthLong;
              if (i != 0) {
                frameSizeDelta += reader.frameSizes[i - 1];
              }

              reader.frameSizes[i] = frameSizeDelta;
              durationUs += frameSizeDelta;
              offset = index;
            }

            int frameIndexx = reader.frameCount - 1;
            reader.frameSizes[frameIndexx] = size - reader.blockHeaderLength - offset - durationUs;
          }
        }

        // Bytes 0 and 1 form a signed 16-bit offset from the cluster time, the high byte keeping
        // its sign, so 0xFF 0xFE gives -2 before scaling.
        reader.blockTimeUs = reader.clusterTimeUs
            + reader.scaleTime((entry.data[0] << 8) | (entry.data[1] & 255));
        boolean keyframe = (entry.data[2] & 0x80) == 128;
        boolean isKeyframe = id == 163 && keyframe;
        // The keyframe bit 0x80 counts only for id 163; tracks whose trackType is 2 always count
        // as keyframes.
        reader.blockKeyframe = isKeyframe || trackEntry.trackType == 2 ? 1 : 0;
        reader.blockState = 2;
        reader.frameIndex = 0;
      }

      // For id 163 each frame is read and committed at once, spaced by defaultDuration / 1000 per
      // frame index (20,000,000 puts frame 2 at +40,000), and the state then returns to 0.
      if (id == 163) {
        while (reader.frameIndex < reader.frameCount) {
          int sampleSize = reader.readSampleData(input, trackEntry, reader.frameSizes[reader.frameIndex], false);
          reader.commitSample(
              trackEntry,
              reader.blockTimeUs + reader.frameIndex * trackEntry.defaultDuration / 1000,
              reader.blockKeyframe,
              sampleSize,
              0);
          reader.frameIndex++;
        }

        reader.blockState = 0;
      } else {
        // For id 161 frames are only read, each size replaced by readSampleData's result, and
        // blockState stays 2, the state in which a following 165 element is read.
        while (reader.frameIndex < reader.frameCount) {
          reader.frameSizes[reader.frameIndex] =
              reader.readSampleData(input, trackEntry, reader.frameSizes[reader.frameIndex], true);
          reader.frameIndex++;
        }
      }
    }
  }

  @Override
  public void visitSkippedLong(int fieldId, long value) {}

  @Override
  public long getSizeHint(long offsetUs) {
    return 1L;
  }

  @Override
  public long getChunkCount(long firstSampleTime, long durationUs) {
    return 1L;
  }

  @Override
  public void visitBytesField(byte[] value, int fieldCount) {
    switch (kind) {
      case 0: {
        ParserConfig config = (ParserConfig) target;
        // fieldCount acts as the field number. Fields 6 and 7 append, so repeated values
        // accumulate, and a field 8 entry that parseEntry returns as null is skipped.
        if (fieldCount == 3) {
          config.name = ProtoBuffer.decodeUtf8(value);
        } else if (fieldCount == 4) {
          config.codecPrivate = ProtoBuffer.decodeUtf8(value);
        } else if (fieldCount == 6) {
          config.aliases.add(ProtoBuffer.decodeUtf8(value));
        } else if (fieldCount == 7) {
          config.keywords.add(ProtoBuffer.decodeUtf8(value));
        } else if (fieldCount == 8) {
          AbstractMap.SimpleImmutableEntry entry = MessageParser.parseEntry(value);
          if (entry != null) {
            config.headers.put((String) entry.getKey(), (String) entry.getValue());
          }
        } else if (fieldCount == 10) {
          config.language = ProtoBuffer.decodeUtf8(value);
        }
        break;
      }
      case 1: {
        ApiResponse response = (ApiResponse) target;
        // Field 3 is decoded as message text; field 4 keeps the raw bytes undecoded.
        if (fieldCount != 3) {
          if (fieldCount == 4) {
            response.payload = value;
          }
        } else {
          response.message = ProtoBuffer.decodeUtf8(value);
        }
        break;
      }
      default: {
        Snapshot snapshot = (Snapshot) target;
        // Field 2 is the key and field 3 adds a header entry when parseEntry returns one; other
        // numbers are ignored.
        if (fieldCount == 2) {
          snapshot.key = ProtoBuffer.decodeUtf8(value);
        } else if (fieldCount == 3) {
          AbstractMap.SimpleImmutableEntry entry2 = MessageParser.parseEntry(value);
          if (entry2 != null) {
            snapshot.headers.put((String) entry2.getKey(), (String) entry2.getValue());
          }
        }
        break;
      }
    }
  }

  public Decoder getDrmSessionRequest(ContentKey contentKey) {
    // Every content key gets the same Decoder.DEFAULT.
    return Decoder.DEFAULT;
  }

  public PlayerBridge(int kind, boolean flag) {
    this.kind = kind;
  }

  public PlayerBridge(StartupChecker value, StartupChecker activationMap) {
    this.kind = 13;
    this.target = value;
  }

  public PlayerBridge(AudioSpec spec) {
    this.kind = 11;
    // Usage 1 is AudioAttributes.USAGE_MEDIA and content type 0 is CONTENT_TYPE_UNKNOWN; the
    // helpers then add settings on SDK 29 and newer and on 32 and newer, in that order, before the
    // attributes are built.
    AudioAttributes.Builder builder =
        new AudioAttributes.Builder()
            .setContentType(0)
            .setFlags(0)
            .setUsage(1);
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= 29) {
      PerformancePointUtil.applyBuilder(builder);
    }
    if (sdk >= 32) {
      AudioFlagHelper.applyFlagsLow(builder);
      AudioFlagHelper.applyFlagsHigh(builder);
    }
    target = builder.build();
  }

  public PlayerBridge(UUID uuid, int maxEntries, byte[] data, UUID[] initialData) {
    this.kind = 10;
    this.target = uuid;
  }

  public PlayerBridge(int kind) {
    this.kind = kind;
    // Kind decides the fresh target: 22 gets a plain Object, 25 an LruCache2, 27 an empty
    // SparseArray, and any other kind a LoadLock, the type setRenderSelected casts to.
    switch (kind) {
      case 22:
        this.target = new Object();
        return;
      case 25:
        this.target = new LruCache2(5, 1.0f, false, 2);
        return;
      case 27:
        this.target = new SparseArray<>();
        return;
      default:
        this.target = new LoadLock();
        return;
    }
  }
}
