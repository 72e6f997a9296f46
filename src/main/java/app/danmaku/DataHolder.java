/*
 * Acts as a multi-role holder: each constructor sets a numeric kind and fills the three untyped
 * slots first, second and third with the objects for one job. Each method casts those slots to the
 * types its own constructor stored, so a method only works on a holder built for that role. The
 * roles include a loudness controller over a set of codecs, a timed-cue timeline with sorted
 * boundaries, a line reader with push-back, an extractor prober, an encrypted request sender, an
 * audio-processor chain and a danmaku gesture helper. Calls that depend on earlier setup, such as
 * initTrack before queueSample or probeExtractor before getPosition, read what the earlier call
 * left in the slots.
 */
package app.danmaku;

import com.peldevia.tvbox.R;

import collect.CollectionUtil;
import collect.ImmutableList;
import collect.ImmutableListBuilder;
import collect.ListBuilders;
import collect.SeekPointInfo;

import app.model.EpisodeInfo;
import content.ParsedEntry;
import app.model.SearchItem;

import app.catalog.FieldVisitor;
import app.catalog.MessageParser;
import app.catalog.PlaybackLooper;

import app.core.CodecFormat;
import app.core.CodecUtils;
import app.core.MediaFormatBuilder;

import app.image.ImageKind;
import app.image.ImageLoader;
import app.image.PosterCardView;

import app.media.SecureSessionClient;

import app.player.DanmakuSurfaceView;

import app.ui.EntryComparator;
import app.ui.MediaHelper;

import app.ui2.EventHandler;
import app.ui2.ExtractorException;

import audio.frame.DataSink;
import app.catalog.Extractor;
import audio.frame.ExtractorFactory;
import audio.frame.MediaSource;
import audio.frame.PositionInput;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioTrack;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import processing.AudioProcessor;
import processing.ParamValue;
import processing.ProcessorConfig;

import subtitle.CueTimeline;

import text.Cue;

import media.LoudnessCallback;
import media.LoudnessControllerFactory;
import media.MediaDefaults;
import media.ProtoBuffer;

import common.ActionRunnable;
import util.Assertions;
import util.MathUtil;
import util.PacketBuffer;

import strings.Joiner;

import datasource.CacheKeyFactory;

import app.net.ApiResponse;
import api.RequestCounter;
import response.ServerResponse;
import api.SessionRequest;

import app.rpc.Request;

import timing.TimedCueEntry;

import audiosink.ChannelMixer;
import audiosink.ListenerBridge;
import audiosink.ListenerHolder;
import audiosink.RoutingCallback;
import audiosink.RoutingObserver;

import payload.BackKeyHandler;
import payload.ViewListenerHolder;

public final class DataHolder implements FieldVisitor, CueTimeline, ViewListenerHolder {
    /**
     * Selects the branch taken in visitLongField and visitBytesField, and records which
     * constructor filled the slots.
     */
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    public DataHolder(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    private final void ignoreInt(int i, int i2) {
    }

    private final void ignoreIntPair(int i, int i2) {
    }

    private final void ignoreIntRange(int i, int i2) {
    }

    private final void ignoreLong(int i, long j) {
    }

    private final void ignoreLongValue(int i, long j) {
    }

    private final void ignoreLongRange(int i, long j) {
    }

    private final void ignoreBytes(byte[] bArr, int i) {
    }

    /**
     * Used with the no-argument constructor, where first is the codec set and third starts null.
     */
    public void setTargetLoudness(int i) {
        // Any previous controller is closed and cleared before a new one is made, so only one is
        // open at a time.
        LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.third;
        if (loudnessCodecController != null) {
            loudnessCodecController.close();
            this.third = null;
        }
        LoudnessCodecController controller = LoudnessControllerFactory.createLoudnessController(i, new LoudnessCallback(this));
        this.third = controller;
        // Each registered codec is offered to the new controller, and a codec it rejects is
        // removed from the set, so the set holds only codecs the controller accepted.
        Iterator it = ((HashSet) this.first).iterator();
        while (it.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Null becomes the empty string, so executeRequest can always turn third into bytes.
     */
    public void setLabel(String str) {
        if (str == null) {
            str = "";
        }
        this.third = str;
        SecureSessionClient secureSessionClient = (SecureSessionClient) this.first;
        // Throws NullPointerException when no session client is held.
        secureSessionClient.getClass();
    }

    /**
     * VISIBLE (0) only when i is 1 or 2 and the view's image_url tag is a non-empty String;
     * otherwise INVISIBLE (4). For example, i = 1 with tag "" gives 4.
     */
    public void updateVisibility(int i) {
        ImageView imageView = (ImageView) this.first;
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(((i == 1 || i == 2) && (imageView.getTag(R.id.image_url) instanceof String) && !((String) imageView.getTag(R.id.image_url)).isEmpty()) ? 0 : 4);
    }

    @Override
    public void queueSample(PacketBuffer packetBuffer) {
        // Needs initTrack to have run first, since second and third are filled there.
        Assertions.checkNotNull((ActionRunnable) this.second);
        String tag = MathUtil.TAG;
        ActionRunnable actionRunnable = (ActionRunnable) this.second;
        long timeUs;
        // A set last timestamp plus the offset gives the sample time; otherwise the first
        // timestamp is used.
        synchronized (actionRunnable) {
            long lastTimestampUs = actionRunnable.lastTimestampUs;
            // -9223372036854775807L marks an unset timestamp
            timeUs = lastTimestampUs != -9223372036854775807L ? lastTimestampUs + actionRunnable.offsetUs : actionRunnable.getFirstTimestampUs();
        }
        long currentTimeUs = ((ActionRunnable) this.second).getCurrentTimeUs();
        // The sample is dropped when either the sample time or the current time is still unset.
        if (timeUs == -9223372036854775807L || currentTimeUs == -9223372036854775807L) {
            return;
        }
        CodecFormat codecFormat = (CodecFormat) this.first;
        // When the current time has moved, a format with the new timestampUs is built and pushed
        // to the sink before the sample, so the sample is written under the updated format.
        if (currentTimeUs != codecFormat.timestampUs) {
            MediaFormatBuilder builder = codecFormat.toBuilder();
            builder.timestampUs = currentTimeUs;
            CodecFormat codecFormat2 = new CodecFormat(builder);
            this.first = codecFormat2;
            ((DataSink) this.third).setFormat(codecFormat2);
        }
        int size = packetBuffer.size();
        ((DataSink) this.third).writeSample(size, packetBuffer);
        ((DataSink) this.third).commitSample(timeUs, 1, size, 0, null);
    }

    @Override
    public void initTrack(ActionRunnable actionRunnable, MediaSource mediaSource, BackKeyHandler backKeyHandler) {
        this.second = actionRunnable;
        backKeyHandler.open();
        backKeyHandler.begin();
        DataSink createTrack = mediaSource.createTrack(backKeyHandler.trackId, 5);
        this.third = createTrack;
        // The sink starts with the format built in the MIME-type constructor.
        createTrack.setFormat((CodecFormat) this.first);
    }

    /**
     * Searches the sorted copy of all cue start and end times; a result equal to the array length
     * means j is past the last boundary and becomes -1.
     */
    @Override
    public int findIndex(long j) {
        int binarySearch = MathUtil.binarySearch((long[]) this.third, j, false);
        return binarySearch < ((long[]) this.third).length ? binarySearch : -1;
    }

    /**
     * The second line uses the trimmed primary text, then the trimmed secondary text, and is empty
     * when both are blank. For example, primary "  " and secondary " Drama " give "Drama".
     */
    public void bindCard(SearchItem searchItem) {
        ((TextView) this.second).setText(searchItem.title);
        TextView textView = (TextView) this.third;
        String str = searchItem.primaryText;
        String secondLine = "";
        String trimmed = str == null ? "" : str.trim();
        if (trimmed.isEmpty()) {
            String str2 = searchItem.secondaryText;
            trimmed = str2 == null ? "" : str2.trim();
            if (!trimmed.isEmpty()) {
                secondLine = trimmed;
            }
        } else {
            secondLine = trimmed;
        }
        textView.setText(secondLine);
        ImageView imageView = (ImageView) this.first;
        if (imageView == null) {
            return;
        }
        String str3 = searchItem.posterUrl;
        int viewType = PosterCardView.DEFAULT_FLAGS;
        // Poster, cover and thumbnail URLs are tried in that order, each normalised with "https",
        // and the first non-empty one is used.
        String normalizeUrl = ImageLoader.normalizeUrl(str3, "https");
        if (normalizeUrl.isEmpty()) {
            normalizeUrl = ImageLoader.normalizeUrl(searchItem.getCoverUrl(), "https");
            if (normalizeUrl.isEmpty()) {
                normalizeUrl = ImageLoader.normalizeUrl(searchItem.thumbUrl, "https");
            }
        }
        // The chosen URL is stored as a tag so that updateVisibility can later check whether there
        // is an image to show.
        imageView.setTag(R.id.image_url, normalizeUrl);
        ImageLoader.display(imageView, normalizeUrl, null, ImageKind.BACKGROUND, 1920, 1080);
        imageView.setVisibility(normalizeUrl.isEmpty() ? 4 : 0);
    }

    /**
     * first holds literal segments, second holds one placeholder type per slot and third holds one
     * format string per slot; first must have one more entry than second. Type 1 inserts str as
     * is, 2 formats j, 3 formats i, 4 formats j2, and any other type inserts nothing. For example,
     * segments ["a/", "/b"], types [2], formats ["%05d"] and j = 42 give "a/00042/b".
     */
    public String formatTemplate(String str, long j, int i, long j2) {
        ArrayList list = (ArrayList) this.first;
        ArrayList list2 = (ArrayList) this.third;
        ArrayList list3 = (ArrayList) this.second;
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < list3.size(); i2++) {
            sb.append((String) list.get(i2));
            if (((Integer) list3.get(i2)).intValue() == 1) {
                sb.append(str);
            } else if (((Integer) list3.get(i2)).intValue() == 2) {
                // Locale.US keeps the digits ASCII whatever the device locale is.
                sb.append(String.format(Locale.US, (String) list2.get(i2), Long.valueOf(j)));
            } else if (((Integer) list3.get(i2)).intValue() == 3) {
                sb.append(String.format(Locale.US, (String) list2.get(i2), Integer.valueOf(i)));
            } else if (((Integer) list3.get(i2)).intValue() == 4) {
                sb.append(String.format(Locale.US, (String) list2.get(i2), Long.valueOf(j2)));
            }
        }
        // The trailing segment after the last placeholder.
        sb.append((String) list.get(list3.size()));
        return sb.toString();
    }

    @Override
    public long getTimeUs(int i) {
        long[] jArr = (long[]) this.third;
        // Rejects an index outside the sorted boundary array.
        Assertions.checkArgument(i >= 0);
        Assertions.checkArgument(i < jArr.length);
        return jArr[i];
    }

    /**
     * Used with the session-client constructor. second is the key and third is the label, sent as
     * UTF-8 bytes; a null body is sent as an empty array.
     */
    public ApiResponse executeRequest(Request request, byte[] bArr) {
        // Every call takes a new id from a shared counter, and a retry reuses that id.
        long incrementAndGet = RequestCounter.counter.incrementAndGet();
        byte[] bArr2 = (byte[]) this.second;
        byte[] bytes = ((String) this.third).getBytes(StandardCharsets.UTF_8);
        if (bArr == null) {
            bArr = new byte[0];
        }
        SessionRequest sessionRequest = new SessionRequest(incrementAndGet, request.endpoint, request.method, bArr2, bytes, bArr, System.currentTimeMillis() + SessionRequest.DEFAULT_TTL_MS, request.retries, request.query, request.payload);
        SecureSessionClient secureSessionClient = (SecureSessionClient) this.first;
        // The lock on the client serialises key setup and all sends made through the same client.
        synchronized (secureSessionClient) {
            // Keys are set up when the client has not started or its cached key is empty.
            if (!secureSessionClient.started || ((byte[]) secureSessionClient.cache).length == 0) {
                secureSessionClient.ensureKeys();
            }
            for (int i = 0; i < 2; i++) {
                ServerResponse sendEncrypted = secureSessionClient.sendEncrypted(sessionRequest);
                ApiResponse decryptPayload = SecureSessionClient.decryptPayload(sendEncrypted.body, (byte[]) secureSessionClient.cache);
                // The first answer is returned unless it has code 10002 and syncClockFromServer
                // returns true for the server time. In that case the request is rebuilt with a
                // fresh expiry and sent once more, and the second answer is returned whatever it
                // holds.
                if (i != 0 || decryptPayload.code != 10002 || !SecureSessionClient.syncClockFromServer(sendEncrypted.serverTime)) {
                    return decryptPayload;
                }
                sessionRequest = new SessionRequest(sessionRequest.requestId, sessionRequest.endpoint, sessionRequest.method, sessionRequest.key, sessionRequest.bytes, sessionRequest.body, System.currentTimeMillis() + SessionRequest.DEFAULT_TTL_MS, sessionRequest.retries, sessionRequest.query, sessionRequest.payload);
            }
            ServerResponse sendEncrypted2 = secureSessionClient.sendEncrypted(sessionRequest);
            return SecureSessionClient.decryptPayload(sendEncrypted2.body, (byte[]) secureSessionClient.cache);
        }
    }

    @Override
    public List getCues(long j) {
        List list = (List) this.first;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            long[] jArr = (long[]) this.second;
            if (jArr[i * 2] <= j && j < jArr[(i * 2) + 1]) {
                TimedCueEntry timedCueEntry = (TimedCueEntry) list.get(i);
                // -3.4028235E38f is -Float.MAX_VALUE, the value these cues use when no line is
                // set. Such cues are gathered apart; cues with their own line are returned
                // unchanged.
                if (timedCueEntry.cue.line == -3.4028235E38f) {
                    arrayList2.add(timedCueEntry);
                } else {
                    arrayList.add(timedCueEntry.cue);
                }
            }
        }
        // The line-less cues are sorted, then copied with every field kept except the line, which
        // becomes -1 - i2 with the next argument set to 1. The first sorted cue gets -1 and the
        // second -2, so each gets its own line.
        Collections.sort(arrayList2, new EntryComparator(17));
        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
            Cue textCue = ((TimedCueEntry) arrayList2.get(i2)).cue;
            CharSequence charSequence = textCue.text;
            Bitmap bitmap = textCue.bitmap;
            Layout.Alignment alignment = textCue.textAlignment;
            Layout.Alignment alignment2 = textCue.multiRowAlignment;
            int i3 = textCue.lineAnchor;
            float f = textCue.position;
            int i4 = textCue.positionAnchor;
            int i5 = textCue.textSizeType;
            float f2 = textCue.textSize;
            float f3 = textCue.size;
            float f4 = textCue.bitmapHeight;
            boolean z = textCue.windowColorSet;
            int i6 = textCue.windowColor;
            int i7 = textCue.verticalType;
            float f5 = textCue.shearDegrees;
            int i8 = textCue.zIndex;
            arrayList.add(new Cue(charSequence, alignment, alignment2, bitmap, -1 - i2, 1, i3, f, i4, i5, f2, f3, f4, z, i6, i7, f5, i8));
        }
        return arrayList;
    }

    /**
     * Returns -1 until probeExtractor has created an input.
     */
    public long getPosition() {
        PositionInput positionInput = (PositionInput) this.third;
        if (positionInput != null) {
            return positionInput.position;
        }
        return -1L;
    }

    /**
     * A pending line is kept in third. Lines pushed onto the deque are used first, as is, without
     * trimming or skipping blanks.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque arrayDeque = (ArrayDeque) this.second;
        if (((String) this.third) == null) {
            if (!arrayDeque.isEmpty()) {
                String str = (String) arrayDeque.poll();
                str.getClass();
                this.third = str;
                return true;
            }
            String trimmed;
            // Reader lines are trimmed and blank ones skipped. For example, "" then "  x " leaves
            // "x" pending. End of input leaves third null and returns false.
            do {
                BufferedReader bufferedReader = (BufferedReader) this.first;
                String readLine = bufferedReader.readLine();
                this.third = readLine;
                if (readLine == null) {
                    return false;
                }
                trimmed = readLine.trim();
                this.third = trimmed;
            } while (trimmed.isEmpty());
        }
        return true;
    }

    /**
     * Each call makes a new input at offset j, stored in third. If an extractor was already
     * chosen, the method returns without initialising it again.
     */
    public void probeExtractor(CacheKeyFactory cacheKeyFactory, Uri uri, Map map, long j, long j2, EventHandler eventHandler) {
        try {
            PositionInput positionInput = new PositionInput(cacheKeyFactory, j, j2);
            this.third = positionInput;
            if (((Extractor) this.second) != null) {
                return;
            }
            Extractor[] createExtractors = ((ExtractorFactory) this.first).createExtractors(uri, map);
            int length = createExtractors.length;
            SeekPointInfo seekPointInfo = ListBuilders.EMPTY_ITERATOR;
            CollectionUtil.checkSize("expectedSize", length);
            ImmutableListBuilder immutableListBuilder = new ImmutableListBuilder(length);
            // A single candidate is used without sniffing. Zero candidates take the other branch
            // and end in the exception below.
            if (createExtractors.length == 1) {
                this.second = createExtractors[0];
            } else {
                int length2 = createExtractors.length;
                int i = 0;
                while (i < length2) {
                    Extractor extractor = createExtractors[i];
                    try {
                        // Candidates are sniffed in order and the first that accepts wins.
                        if (extractor.sniff(positionInput)) {
                            this.second = extractor;
                            break;
                        }
                        immutableListBuilder.add(extractor.getDescriptor());
                    } catch (EOFException e) {
                        // Input ended while sniffing; try the next extractor
                    } finally {
                        // If no extractor has been chosen, sniffing must not have moved the input
                        // away from j. Resetting bufferOffset lets the next candidate read from
                        // the start.
                        Assertions.checkState(((Extractor) this.second) != null || positionInput.position == j);
                        positionInput.bufferOffset = 0;
                    }
                    i++;
                }
                // No candidate accepted, so the message lists all their names joined by ", ".
                if (((Extractor) this.second) == null) {
                    Joiner joiner = new Joiner(", ", 1);
                    Iterator it = CollectionUtil.transform(ListBuilders.copyOf(createExtractors), new MediaHelper(1)).iterator();
                    StringBuilder sb = new StringBuilder();
                    joiner.appendTo(sb, it);
                    String format = String.format("None of the available extractors (%s) could read the stream.", sb.toString());
                    uri.getClass();
                    ImmutableList build = immutableListBuilder.build();
                    ExtractorException extractorException = new ExtractorException(format, null, false, 1);
                    ListBuilders.recycle(build);
                    throw extractorException;
                }
            }
            ((Extractor) this.second).init(eventHandler);
        } catch (Throwable th) {
            // sneakyThrow rethrows the original throwable unchanged, and its return type lets this
            // be written as a throw.
            throw sneakyThrow(th);
        }
    }

    @Override
    public int getTrackCount() {
        // Equals twice the number of cues, since every cue adds a start and an end.
        return ((long[]) this.third).length;
    }

    /**
     * Clearing the pending line makes the next hasNextLine fetch a new one. NoSuchElementException
     * is thrown once the lines run out.
     */
    public String readNextLine() throws IOException {
        if (hasNextLine()) {
            String str = (String) this.third;
            this.third = null;
            return str;
        }
        throw new NoSuchElementException();
    }

    /**
     * Long values are narrowed to int, so high bits are lost; for example, 4294967297 becomes 1.
     * Field numbers not listed are ignored.
     */
    @Override
    public void visitLongField(int i, long j) {
        switch (this.kind) {
            case 5:
                // Kind 5: field 3 sets the presence flag and stores the value, and field 4 stores
                // into the third array.
                if (i == 3) {
                    ((boolean[]) this.first)[0] = true;
                    ((int[]) this.second)[0] = (int) j;
                    return;
                } else {
                    if (i == 4) {
                        ((int[]) this.third)[0] = (int) j;
                        return;
                    }
                    return;
                }
            case 6:
                if (i == 1) {
                    ((PlaybackLooper) this.first).refCount = (int) j;
                    return;
                }
                return;
            default:
                if (i == 1) {
                    ((int[]) this.first)[0] = (int) j;
                    return;
                }
                return;
        }
    }

    @Override
    public void visitIntField(int i, int i2) {
        switch (this.kind) {
            case 6:
            case 5:
            default:
                return;
        }
    }

    @Override
    public void visitSkippedLong(int i, long j) {
        switch (this.kind) {
            case 6:
            case 5:
            default:
                return;
        }
    }

    @Override
    public void visitBytesField(byte[] bArr, int i) {
        switch (this.kind) {
            // Kind 5 ignores byte fields.
            case 5:
                return;
            case 6:
                PlaybackLooper playbackLooper = (PlaybackLooper) this.first;
                // Kind 6: field 3 is decoded as UTF-8 text, field 5 is parsed and appended, and
                // field 6 is parsed with the maps in second and third.
                if (i == 3) {
                    playbackLooper.lock = ProtoBuffer.decodeUtf8(bArr);
                    return;
                }
                if (i == 5) {
                    ((ArrayList) playbackLooper.looper).add(MessageParser.parseItem(bArr));
                    return;
                }
                if (i == 6) {
                    ParsedEntry parseModule = MessageParser.parseModule(bArr, (Map) this.second, (Map) this.third);
                    // A module with an empty body is dropped.
                    if (!parseModule.body.isEmpty()) {
                        ((ArrayList) playbackLooper.thread).add(parseModule);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Any other kind: field 2 is stored as a string in second[0] and field 3 is parsed
                // and appended to the list in third.
                if (i == 2) {
                    ((String[]) this.second)[0] = ProtoBuffer.decodeUtf8(bArr);
                    return;
                } else {
                    if (i == 3) {
                        ((ArrayList) this.third).add(MessageParser.parseItem(bArr));
                        return;
                    }
                    return;
                }
        }
    }

    public void removeCodec(MediaCodec mediaCodec) {
        // The controller is told only about codecs that were in the set; it may still be null if
        // setTargetLoudness has not run.
        if (((HashSet) this.first).remove(mediaCodec)) {
            LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.third;
            if (loudnessCodecController != null) {
                loudnessCodecController.removeMediaCodec(mediaCodec);
            }
        }
    }

    public DataHolder(String logTag, EpisodeInfo episode, String title) {
        kind = 10;
        first = logTag;
        second = episode;
        // A null title becomes the empty string.
        third = (title == null) ? "" : title;
    }

    public DataHolder(SecureSessionClient sessionClient, byte[] key) {
        kind = 4;
        // The label starts empty until setLabel replaces it.
        third = "";
        first = sessionClient;
        // The key is cloned, so later changes to the caller's array do not reach requests.
        second = key.clone();
    }

    /**
     * The bounds are interleaved as start at 2i and end at 2i+1, and third is a sorted copy of
     * them all. For example, cues (0,5) and (3,8) give second [0,5,3,8] and third [0,3,5,8].
     */
    public DataHolder(ArrayList list) {
        kind = 13;
        first = Collections.unmodifiableList(new ArrayList(list));
        second = new long[(list.size() * 2)];
        for (int i = 0; i < list.size(); i++) {
            TimedCueEntry timedCue = (TimedCueEntry) list.get(i);
            long[] jArr = (long[]) second;
            jArr[i * 2] = timedCue.startUs;
            jArr[(i * 2) + 1] = timedCue.endUs;
        }
        long[] jArr2 = (long[]) second;
        long[] copyOf = Arrays.copyOf(jArr2, jArr2.length);
        third = copyOf;
        Arrays.sort(copyOf);
    }

    public DataHolder(String mimeType) {
        kind = 17;
        MediaFormatBuilder mediaFormatBuilder = new MediaFormatBuilder();
        // The container type is fixed as MPEG-TS, and only the sample type comes from the
        // argument.
        mediaFormatBuilder.containerMimeType = CodecUtils.normalizeMime("video/mp2t");
        mediaFormatBuilder.sampleMimeType = CodecUtils.normalizeMime(mimeType);
        first = new CodecFormat(mediaFormatBuilder);
    }

    public DataHolder(ExtractorFactory extractorFactory) {
        kind = 3;
        // The extractor is chosen later by probeExtractor.
        first = extractorFactory;
    }

    public DataHolder() {
        kind = 2;
        // The codec set starts empty; third stays null until setTargetLoudness creates a
        // controller.
        first = new HashSet();
        second = MediaDefaults.DEFAULT;
    }

    public DataHolder(DanmakuSurfaceView view) {
        kind = 0;
        // The listener keeps this holder, reads the view from second and reuses the RectF in third
        // for hit tests.
        GestureListener listener = new GestureListener(this);
        this.second = view;
        this.third = new RectF();
        this.first = new GestureDetector(view.getContext(), listener);
    }

    public DataHolder(AudioProcessor[] audioProcessors) {
        kind = 14;
        ChannelMixer channelMixer = new ChannelMixer();
        ProcessorConfig sonicAudioProcessor = new ProcessorConfig();
        sonicAudioProcessor.tempoScale = 1.0f;
        sonicAudioProcessor.pitchScale = 1.0f;
        ParamValue monoBus = ParamValue.DEFAULT;
        sonicAudioProcessor.tempoParam = monoBus;
        sonicAudioProcessor.pitchParam = monoBus;
        sonicAudioProcessor.rateParam = monoBus;
        sonicAudioProcessor.volumeParam = monoBus;
        // Tempo and pitch start at 1.0, and every buffer starts as the shared empty buffer.
        ByteBuffer byteBuffer = AudioProcessor.EMPTY_BUFFER;
        sonicAudioProcessor.inputBuffer = byteBuffer;
        sonicAudioProcessor.shortBuffer = byteBuffer.asShortBuffer();
        sonicAudioProcessor.outputBuffer = byteBuffer;
        sonicAudioProcessor.sampleRate = -1;
        // The chain is the caller's processors followed by the channel mixer and then the
        // configured processor, so it is two longer than the input. The last two are also kept in
        // second and third for direct access.
        AudioProcessor[] audioProcessorArr = new AudioProcessor[audioProcessors.length + 2];
        this.first = audioProcessorArr;
        System.arraycopy(audioProcessors, 0, audioProcessorArr, 0, audioProcessors.length);
        this.second = channelMixer;
        this.third = sonicAudioProcessor;
        audioProcessorArr[audioProcessors.length] = channelMixer;
        audioProcessorArr[audioProcessors.length + 1] = sonicAudioProcessor;
    }

    public DataHolder(ArrayDeque arrayDeque, BufferedReader bufferedReader) {
        kind = 1;
        // The deque holds pushed-back lines, which are read before the reader.
        this.second = arrayDeque;
        this.first = bufferedReader;
    }

    public DataHolder(String str, View view, View view2) {
        kind = 12;
        if (str == null) {
            // A null name defaults to "home".
            str = "home";
        }
        this.first = str;
        this.second = view;
        this.third = view2;
    }

    public DataHolder(AudioTrack audioTrack, RoutingCallback routingCallback) {
        kind = 15;
        this.first = audioTrack;
        this.second = routingCallback;
        this.third = new RoutingObserver(this);
        // Routing changes are delivered on the Looper of the constructing thread, so that thread
        // must have one.
        audioTrack.addOnRoutingChangedListener((RoutingObserver) this.third, new Handler(Looper.myLooper()));
    }

    public DataHolder(ListenerHolder listenerHolder) {
        kind = 16;
        this.third = listenerHolder;
        // The handler is bound to the Looper of the constructing thread.
        this.first = new Handler(Looper.myLooper());
        this.second = new ListenerBridge(this);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable leaves unwrapped, checked or not.
        throw (T) thrown;
    }
}
