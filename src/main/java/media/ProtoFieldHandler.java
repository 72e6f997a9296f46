/*
 * Acts as a protobuf field visitor, a protobuf writer and a set of playback and load callbacks,
 * with the integer kind deciding how the one target object is cast and filled. A parser calls the
 * visit methods once per decoded field; each switches on kind and then on field number, copies
 * varints, fixed-width values or UTF-8 strings into the model object, and ignores unknown fields.
 * Nested messages are decoded by wrapping a fresh object in a handler of another kind and running
 * ProtoBuffer.parseFields on the field bytes, as kind 9 does with kind 26 and kind 17 with kind
 * 18. Kind 6 instead appends tag and varint bytes to a ByteArrayOutputStream. The listener
 * callbacks expect a DanmakuEngine or LoadTask target.
 */
package media;

import app.catalog.Badge;
import app.catalog.BootEntry;
import app.catalog.Category;
import app.catalog.ChannelEntry;
import app.catalog.EntryCollector;
import app.catalog.FavoriteCheckHandler;
import app.catalog.Feed;
import app.catalog.FieldVisitor;
import app.catalog.Item;
import app.model.MediaInfo;
import app.catalog.MessageParser;
import app.catalog.PlayerBridge;
import catalog.SeasonInfo;
import app.catalog.TvSessionInfo;
import app.catalog.UserInfo;
import app.catalog.VodDetailInfo;
import app.core.MediaItem;
import danmaku.DanmakuLoadResult;
import focus.FocusRequest;
import frame.FrameSample;
import audio.frame.StringFieldHandler;
import gate.ConnectionGate;
import loading.FocusChangeListener;
import loading.LoadErrorResult;
import loading.Loadable;
import loading.Loader;
import app.model.EpisodeInfo;
import model.LiveChannel;
import model.PlaySnapshot;
import app.model.SearchItem;
import app.model.SourceEntry;
import parse.PairFieldHandler;
import playback.DanmakuEngine;
import app.playback.EventDispatcher;
import app.playback.PlaybackListener;
import app.playback.ProgressTimeline;
import config.Request;
import response.ServerResponse;
import session.SessionHandle;
import task.LoadTask;
import media.timeline.TimelineConstants;
import app.ui.CachedBitmap;
import app.ui.RetryPolicy;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Protobuf field visitor and writer; {@code kind} selects which target object
 * the callbacks read from or fill.
 */
public final class ProtoFieldHandler implements TimelineConstants, FocusChangeListener, PlaybackListener,
        FieldVisitor {
    /**
     * Fixed at construction; every visitor and writer branches on it, so one handler serves one
     * message type.
     */
    public final int kind;
    /**
     * Its concrete type depends on kind: a model object, a one-element array holder, an int[] or a
     * byte stream.
     */
    public final Object target;

    /**
     * Used whenever the caller supplies the object to fill. Nothing checks that target matches
     * kind, so a mismatched pair fails with a ClassCastException at the first field that casts it.
     */
    public ProtoFieldHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Single-arg ctor creates the accumulator selected by {@code kind}. */
    public ProtoFieldHandler(int kind) {
        this.kind = kind;
        // Kind 5 needs the LinkedHashMap that cacheSample casts to, and kind 6 needs the stream
        // the write methods append to. Any other kind gets a new RetryPolicy.
        switch (kind) {
            case 2: this.target = new CopyOnWriteArrayList<>(); break;
            case 5: this.target = new LinkedHashMap<>(); break;
            case 6: this.target = new ByteArrayOutputStream(); break;
            default: this.target = new RetryPolicy(20); break;
        }
    }

    /**
     * Deliberately empty; media item events need no handling here.
     */
    @Override public void onEvent(MediaItem item) {}

    // kind 5: samples keyed by their first timestamp; an existing key keeps the earlier sample.
    public void cacheSample(FrameSample s) {
        // Requires a handler built with kind 5, whose target is the LinkedHashMap.
        Map<Long, FrameSample> cache = (LinkedHashMap<Long, FrameSample>) target;
        // Samples with an empty timestamp array are dropped. Because the map keeps insertion
        // order, iteration yields samples in first-seen key order; a second sample starting at the
        // same timestamp is ignored.
        if (s.timestamps.length > 0 && !cache.containsKey(s.timestamps[0]))
            cache.put(s.timestamps[0], s);
    }

    // kind 6: proto tag (field<<3|0) + 0/1.
    public void writeBoolField(int fieldTag, boolean val) { writeTag(fieldTag, 0); writeVarint(val ? 1 : 0); }
    // kind 6: proto tag (field<<3|2) + varint len + bytes; null -> empty.
    public void writeBytesField(byte[] val, int fieldTag) { if (val == null) val = new byte[0]; writeTag(fieldTag, 2); writeVarint(val.length); ((ByteArrayOutputStream) target).write(val, 0, val.length); }
    // kind 6: proto tag (field<<3|0) + sign-extended varint.
    public void writeInt32Field(int fieldTag, int val) { writeTag(fieldTag, 0); writeVarint(val); }
    // kind 6: UTF-8 string as a length-delimited field; null -> empty.
    public void writeStringField(String val, int fieldTag) { writeBytesField(val == null ? new byte[0] : val.getBytes(StandardCharsets.UTF_8), fieldTag); }
    // kind 6: proto tag (field<<3|0) + unsigned 32-bit varint.
    public void writeUInt32Field(int fieldTag, int val) { writeTag(fieldTag, 0); writeVarint(val & 0xFFFFFFFFL); }

    /**
     * Packs the field number and wire type into one key. For example, field 2 with wire type 2
     * gives 2<<3|2 = 18, written as the single byte 0x12.
     */
    public void writeTag(int field, int wireType) { writeVarint(field << 3 | wireType); }

    /**
     * Emits the low 7 bits with the 0x80 continuation bit until the rest fits in 7 bits, shifting
     * unsigned so negative values still end. For example, 300 becomes 0xAC 0x02. An int -1
     * sign-extended by writeInt32Field takes 10 bytes, while writeUInt32Field masks it to
     * 0xFFFFFFFF and takes 5.
     */
    public void writeVarint(long val) { ByteArrayOutputStream b = (ByteArrayOutputStream) target; while ((val & ~0x7FL) != 0) { b.write((int) (val & 0x7F | 0x80)); val >>>= 7; } b.write((int) val); }

    /**
     * Acts only while the engine has a surface. It posts a ProgressTimeline stamped with the
     * current elapsedRealtime when the dispatcher has a handler, and sets renderStarted even when
     * there is no handler to post to.
     */
    @Override public void onInput() { DanmakuEngine m = (DanmakuEngine) target; if (m.surface != null) { EventDispatcher ep = m.eventDispatcher; if (ep.handler != null) ep.handler.post(new ProgressTimeline(ep, m.surface, SystemClock.elapsedRealtime(), 0)); m.renderStarted = true; } }

    /**
     * Without a surface the state update is skipped entirely.
     */
    @Override public void onStarted() { DanmakuEngine m = (DanmakuEngine) target; if (m.surface != null) m.updateState(0, 1); }

    /**
     * Closes the engine's session if one is open; a null session is left alone.
     */
    @Override public void onStopped() { SessionHandle m = ((DanmakuEngine) target).session; if (m != null) m.close(); }

    @Override public void onLoadStarted(Loadable loadable, long loadDurationMs, long bytesLoaded, int totalMediaItems) {}

    /**
     * Forwards the IOException to the task's reporter and returns Loader.CONTINUE for every error,
     * whatever retryCount is.
     */
    @Override public LoadErrorResult onLoadError(Loadable loadable, long loadDurationMs, long bytesLoaded, IOException error, int retryCount) {
        ((LoadTask) target).reporter.report(error); return Loader.CONTINUE;
    }

    @Override public void onLoadCanceled(Loadable loadable, long loadDurationMs, long bytesLoaded, boolean cancelled) {}

    /**
     * Completion is accepted only if ConnectionGate reports ready at that moment. Otherwise the
     * task is not finished and an IOException is reported in its place.
     */
    @Override public void onLoadCompleted(Loadable loadable, long loadDurationMs, long bytesLoaded) {
        LoadTask dr = (LoadTask) target;
        // Reads the flag while holding ConnectionGate.LOCK and acts on that snapshot after
        // releasing the lock.
        boolean ready; synchronized (ConnectionGate.LOCK) { ready = ConnectionGate.ready; }
        // Wraps a ConcurrentModificationException so the reporter gets an IOException like those
        // from onLoadError, and returns before finish() runs.
        if (!ready) { dr.reporter.report(new IOException(new ConcurrentModificationException())); return; }
        dr.finish();
    }

    // Fixed32 fields carry float values.
    @Override public void visitIntField(int fieldNumber, int val) { if (kind == 20 && fieldNumber == 3) { ((Feed) target).score = Float.intBitsToFloat(val); } else if (kind == 16 && fieldNumber == 12) { ((MediaInfo) target).ratio = Float.intBitsToFloat(val); } else if (kind == 10 && fieldNumber == 52) { ((VodDetailInfo) target).score = Float.intBitsToFloat(val); } }

    // Fixed64 fields carry double values.
    @Override public void visitSkippedLong(int fieldNumber, long val) { if (kind == 20 && fieldNumber == 3) { ((Feed) target).score = (Double.longBitsToDouble(val)); } else if (kind == 26 && fieldNumber == 32) { ((UserInfo) target).balance = (Double.longBitsToDouble(val)); } }

    /**
     * Handles varint fields. Values are narrowed with (int) casts, which drop the high 32 bits,
     * and booleans are plain nonzero tests. Field numbers a kind does not list are ignored.
     */
    @Override public void visitLongField(int fieldNumber, long val) { switch (kind) {
        case 11: { ChannelEntry channel = (ChannelEntry) target; if (fieldNumber == 14) channel.enabled = (val != 0); else if (fieldNumber == 8) channel.forced = (val != 0); else if (fieldNumber == 4) channel.priority = (int) val; break; }
        case 7: { TvSessionInfo info = (TvSessionInfo) target; if (fieldNumber == 5) info.expiresIn = (val); else if (fieldNumber == 6) info.pollInterval = val; break; }
        case 12: { SeasonInfo season = (SeasonInfo) target; if (fieldNumber == 1) season.seasonNumber = (int) val; break; }
        case 10: { VodDetailInfo detail = (VodDetailInfo) target; if (fieldNumber == 1) detail.id = (int) val; break; }
        case 26: { UserInfo user = (UserInfo) target; if (fieldNumber == 1) user.level = (int) val; else if (fieldNumber == 16) user.points = (int) val; else if (fieldNumber == 27) user.expireTime = val; break; }
        case 25: { DanmakuLoadResult result = (DanmakuLoadResult) target; if (fieldNumber == 1) result.id = (int) val; break; }
        // Kind 28 fills a caller-supplied int[] that must have at least two slots: field 1 goes to
        // index 0 and field 2 to index 1.
        case 28: { int[] target = (int[]) this.target; if (fieldNumber == 1) target[0] = (int) val; else if (fieldNumber == 2) target[1] = (int) val; break; }
        // Field 1 sets both duration and index to the same value. As a result, the episodes built
        // in kind 17 get identical index and duration arguments.
        case 18: { Item item = (Item) target; switch (fieldNumber) { case 1: item.duration = item.index = (int) val; break; case 5: item.width = (int) val; break; case 6: item.height = (int) val; break; } break; }
        case 24: { Category category = (Category) target; if (fieldNumber == 26) category.groupId = (int) val; else if (fieldNumber == 27) category.sectionId = (int) val; break; }
        // Field 3 can also arrive as fixed32 or fixed64 (see the visitors above); whichever
        // encoding is read last sets score.
        case 20: { Feed feed = (Feed) target; if (fieldNumber == 2) feed.position = (int) val; else if (fieldNumber == 5) feed.flags = (int) val; else if (fieldNumber == 3) feed.score = val; break; }
        // Field 2 is stored as a decimal string, so a varint 42 gives the title "42".
        case 16: { MediaInfo info = (MediaInfo) target; if (fieldNumber == 22) info.frameRate = (int) val; else if (fieldNumber == 23) info.sampleRate = (int) val; else if (fieldNumber == 24) info.channels = (int) val; else if (fieldNumber == 25) info.depth = (int) val; else if (fieldNumber == 1) info.type = (int) val; else if (fieldNumber == 2) info.title = String.valueOf(val); break; }
        case 27: { Request request = (Request) target; if (fieldNumber == 4) request.limit = (int) val; else if (fieldNumber == 1) request.id = (int) val; break; }
        case 21: { Badge badge = (Badge) target; if (fieldNumber == 5) badge.count = (int) val; break; }
        case 8: { PlaySnapshot snapshot = (PlaySnapshot) target; if (fieldNumber == 1) snapshot.status = (int) val; break; }
        // These kinds read no varint fields. Breaking here keeps their targets, several of them
        // array holders, from reaching the default branch's BootEntry cast.
        case 9: case 13: case 14: case 15: case 17: case 19: case 22: case 23: break;
        // Field 8 is the unpacked form of the repeated alias list, with one value per field
        // occurrence; the packed form arrives through visitBytesField. Field 17 records both that
        // the field was present and its boolean value.
        default: { BootEntry entry = (BootEntry) target; if (fieldNumber == 8) entry.aliases.add((int) val); else if (fieldNumber == 17) { entry.authGroupPresent = true; entry.privateAccess = (val != 0); } break; }
    } }

    /**
     * Handles length-delimited fields. Strings are decoded with ProtoBuffer.decodeUtf8, and nested
     * messages are parsed by a fresh handler of the nested kind over the same bytes.
     */
    @Override public void visitBytesField(byte[] data, int fieldNumber) { switch (kind) {
        // Field 10 always overwrites avatar, while field 11 fills it only while it is still empty.
        // Field 10's value therefore wins in either order: 11 then 10 ends with 10's value, and 10
        // then 11 keeps 10's value.
        case 26: { UserInfo user = (UserInfo) target; switch (fieldNumber) { case 3: user.account = (ProtoBuffer.decodeUtf8(data)); break; case 5: user.nickname = (ProtoBuffer.decodeUtf8(data)); break; case 11: if (user.avatar.isEmpty()) user.avatar = (ProtoBuffer.decodeUtf8(data)); break; case 10: user.avatar = (ProtoBuffer.decodeUtf8(data)); break; case 34: user.token = (ProtoBuffer.decodeUtf8(data)); break; } break; }
        case 7: { TvSessionInfo info = (TvSessionInfo) target; switch (fieldNumber) { case 1: info.sessionId = (ProtoBuffer.decodeUtf8(data)); break; case 2: info.userCode = (ProtoBuffer.decodeUtf8(data)); break; case 3: info.verificationUrl = (ProtoBuffer.decodeUtf8(data)); break; case 4: ProtoBuffer.decodeUtf8(data); break; } break; }
        case 8: { PlaySnapshot snapshot = (PlaySnapshot) target; switch (fieldNumber) { case 2: ProtoBuffer.decodeUtf8(data); break; case 3: snapshot.uid = ProtoBuffer.decodeUtf8(data); break; case 5: snapshot.token = ProtoBuffer.decodeUtf8(data); break; case 7: snapshot.message = ProtoBuffer.decodeUtf8(data); break; } break; }
        // Each field-1 occurrence parses a new UserInfo through kind 26 and replaces holder[0], so
        // the last occurrence wins.
        case 9: if (fieldNumber == 1) { UserInfo[] holder = (UserInfo[]) target; UserInfo user = new UserInfo(); new ProtoBuffer(data).parseFields(new ProtoFieldHandler(26, user)); holder[0] = user; } break;
        // Director and cast are repeated, so each occurrence is appended to the existing value
        // through MessageParser.appendValue. Every field 75 adds one more parsed group list to
        // sources.
        case 10: { VodDetailInfo detail = (VodDetailInfo) target; switch (fieldNumber) { case 5: detail.title = ProtoBuffer.decodeUtf8(data); break; case 15: detail.year = ProtoBuffer.decodeUtf8(data); break; case 17: detail.director = MessageParser.appendValue(detail.director, ProtoBuffer.decodeUtf8(data)); break; case 22: detail.summary = ProtoBuffer.decodeUtf8(data); break; case 30: detail.cover = ProtoBuffer.decodeUtf8(data); break; case 34: detail.language = ProtoBuffer.decodeUtf8(data); break; case 71: detail.note = ProtoBuffer.decodeUtf8(data); break; case 75: detail.sources.add(MessageParser.parseGroupList(data)); break; case 12: detail.cast = MessageParser.appendValue(detail.cast, ProtoBuffer.decodeUtf8(data)); break; case 13: detail.region = ProtoBuffer.decodeUtf8(data); break; } break; }
        case 11: { ChannelEntry channel = (ChannelEntry) target; switch (fieldNumber) { case 3: channel.title = ProtoBuffer.decodeUtf8(data); break; case 5: channel.version = ProtoBuffer.decodeUtf8(data); break; case 7: channel.notes = ProtoBuffer.decodeUtf8(data); break; case 11: channel.primaryUrl = ProtoBuffer.decodeUtf8(data); break; case 15: channel.fallbackUrl = ProtoBuffer.decodeUtf8(data); break; } break; }
        case 24: { Category category = (Category) target; switch (fieldNumber) { case 5: category.name = (ProtoBuffer.decodeUtf8(data)); break; case 75: category.items.add(MessageParser.parseGroupList(data)); break; } break; }
        // Field 2 is kept as raw bytes without decoding.
        case 15: { PlayerBridge bridge = (PlayerBridge) target; if (fieldNumber == 2) bridge.target = data; break; }
        // The item's strings are preset to "" so that isEmpty works when the nested message omits
        // them. An empty title falls back to imageUrl, and every field-2 occurrence appends one
        // EpisodeInfo.
        case 17: { CachedBitmap bitmap = (CachedBitmap) target; if (fieldNumber == 1) bitmap.title = (ProtoBuffer.decodeUtf8(data)); else if (fieldNumber == 2) { Item item = new Item(); item.title = ""; item.subtitle = ""; item.imageUrl = ""; new ProtoBuffer(data).parseFields(new ProtoFieldHandler(18, item)); String title = item.title.isEmpty() ? item.imageUrl : item.title; ((ArrayList) bitmap.episodes).add(new EpisodeInfo(item.index, item.width, item.height, item.duration, title, item.subtitle)); } break; }
        case 28: break;
        case 21: { Badge badge = (Badge) target; if (fieldNumber == 2) badge.name = (ProtoBuffer.decodeUtf8(data)); break; }
        case 12: if (fieldNumber == 2) ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 3) ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 4) ProtoBuffer.decodeUtf8(data); break;
        // Name comes from field 3 or from the string inside nested field 6, but only when that
        // string is non-empty, so an empty later value never clears an earlier one. Label from
        // field 9 is assigned even when empty. Field 8 sets important from a nested message
        // through FavoriteCheckHandler.
        case 27: { Request request = (Request) target; if (fieldNumber == 3) { String url = ProtoBuffer.decodeUtf8(data); if (!url.isEmpty()) request.name = url; } else if (fieldNumber == 6) { String inner = ""; String[] holder = new String[]{inner}; new ProtoBuffer(data).parseFields(new StringFieldHandler(holder, 2)); inner = holder[0]; if (!inner.isEmpty()) request.name = inner; } else if (fieldNumber == 9) { String token = ""; String[] holder = new String[]{token}; new ProtoBuffer(data).parseFields(new StringFieldHandler(holder, 1)); request.label = holder[0]; } else if (fieldNumber == 8) { boolean[] secure = new boolean[]{false}; new ProtoBuffer(data).parseFields(new FavoriteCheckHandler(secure, 0)); request.important = secure[0]; } break; }
        case 20: { Feed feed = (Feed) target; if (fieldNumber == 1) feed.item = MessageParser.parseItem(data); else if (fieldNumber == 4) feed.label = ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 8) feed.description = ProtoBuffer.decodeUtf8(data); break; }
        // Payload keeps the raw bytes for a later decode by the caller.
        case 14: { ServerResponse message = (ServerResponse) target; if (fieldNumber == 1) message.message = ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 2) message.payload = data; break; }
        // Each field 66 appends one parsed item. The other fields overwrite, so the last
        // occurrence wins.
        case 19: { EntryCollector collector = (EntryCollector) target; switch (fieldNumber) { case 3: collector.title = ProtoBuffer.decodeUtf8(data); break; case 66: ((ArrayList) collector.items).add(MessageParser.parseItem(data)); break; case 8: collector.altSubtitle = ProtoBuffer.decodeUtf8(data); break; case 6: collector.fallbackTitle = ProtoBuffer.decodeUtf8(data); break; case 7: collector.subtitle = ProtoBuffer.decodeUtf8(data); break; } break; }
        // Width, height and bitrate are stored as strings, not numbers.
        case 16: { MediaInfo info = (MediaInfo) target; switch (fieldNumber) { case 3: info.url = ProtoBuffer.decodeUtf8(data); break; case 6: info.width = ProtoBuffer.decodeUtf8(data); break; case 7: info.height = ProtoBuffer.decodeUtf8(data); break; case 11: info.codec = ProtoBuffer.decodeUtf8(data); break; case 13: info.language = ProtoBuffer.decodeUtf8(data); break; case 20: info.bitrate = ProtoBuffer.decodeUtf8(data); break; } break; }
        case 25: { DanmakuLoadResult result = (DanmakuLoadResult) target; if (fieldNumber == 3) result.type = ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 4) result.name = ProtoBuffer.decodeUtf8(data); break; }
        case 13: if (fieldNumber == 22) {
            FocusRequest[] holder = (FocusRequest[]) target;
            // One-element arrays let PairFieldHandler write back both values and whether the pair
            // was seen. They start at 11 and 1, so an absent field keeps those defaults.
            int[] first = {11}; int[] second = {1}; boolean[] found = {false};
            new ProtoBuffer(data).parseFields(new PairFieldHandler(found, first, second, 5));
            // A present but non-positive first value falls back to the defaults.
            if (found[0] && first[0] <= 0) { first[0] = 11; second[0] = 1; }
            // For example, a nested message that reports a first value of 0 yields
            // FocusRequest(11, 1).
            holder[0] = new FocusRequest(first[0], second[0]);
        } break;
        case 18: { Item item = (Item) target; switch (fieldNumber) { case 2: item.title = ProtoBuffer.decodeUtf8(data); break; case 3: item.subtitle = ProtoBuffer.decodeUtf8(data); break; case 4: item.imageUrl = ProtoBuffer.decodeUtf8(data); break; } break; }
        case 23: if (fieldNumber == 1) {
            // Kind 23 builds a Category in holder[0], then flattens its source groups into
            // LiveChannel entries.
            Category[] holder = (Category[]) target;
            // The local items reference is the same list object as w.items, so the kind-24 parse
            // fills it through its field 75 and the loop below can read it afterwards.
            Category w = new Category(); w.name = ""; ArrayList items = new ArrayList<>(); w.items = items; w.subItems = new ArrayList<>();
            new ProtoBuffer(data).parseFields(new ProtoFieldHandler(24, w));
            List<LiveChannel> chans = new ArrayList<>();
            // Expects each element of items to be a SourceEntry. Episodes with an empty name are
            // skipped, and an empty label falls back to the source prefix. For example, prefix "P"
            // with name "a" and label "" adds a channel titled "P".
            for (Object o : items) { SourceEntry src = (SourceEntry) o; for (EpisodeInfo ep : (List<EpisodeInfo>) src.episodes) { String label = ep.name, title = ep.label; if (label.isEmpty()) continue; if (title.isEmpty()) title = src.prefix; chans.add(new LiveChannel(title, ep.name, src.name, ep.quality, ep.bitrate, ep.rank)); } }
            w.subItems.addAll(chans);
            holder[0] = w;
        } break;
        // The last field-6 occurrence replaces the single search result.
        case 22: if (fieldNumber == 6) { ((SearchItem[]) target)[0] = MessageParser.parseItem(data); } break;
        default: { BootEntry entry = (BootEntry) target; if (fieldNumber == 2) entry.normalizedServerName = ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 3) entry.hint = ProtoBuffer.decodeUtf8(data); else if (fieldNumber == 4) entry.channelDigest = ProtoBuffer.decodeUtf8(data);
            else if (fieldNumber == 8) {
                // packed repeated varints
                byte[] in = data == null ? new byte[0] : data.clone();
                // Values are collected locally and added to aliases only after the whole buffer
                // decodes. A truncated buffer therefore throws before any of its values reach the
                // entry.
                List<Integer> values = new ArrayList<>();
                int pos = 0;
                // The outer loop starts one varint per pass. The inner loop ORs 7-bit groups in
                // little-endian order, and a byte without 0x80 ends the value and resumes the
                // outer loop. For example, bytes 0x96 0x01 0x05 decode to 150 and 5, and null or
                // empty data yields no values.
                next: while (pos < in.length) {
                    long value = 0; int shift = 0;
                    while (pos < in.length) { byte cur = in[pos++]; value |= (long) (cur & 0x7F) << shift; if ((cur & 0x80) == 0) { values.add((int) value); continue next; } shift += 7; }
                    // Reached only when the buffer ends while the last byte still has its
                    // continuation bit set.
                    throw new IllegalArgumentException("Truncated protobuf varint");
                }
                // Packed values are appended after any aliases already added, whether by unpacked
                // field-8 varints or by earlier packed fields.
                entry.aliases.addAll(values);
            } else if (fieldNumber == 12) { AbstractMap.SimpleImmutableEntry pair = MessageParser.parseEntry(data); if (pair != null) entry.extras.put((String) pair.getKey(), (String) pair.getValue()); }
            break; }
    } }
}
