/*
 * Implements many single-method callback interfaces in one class, with the kind value fixed at
 * construction choosing which branch each method runs. The largest path chooses a decoder name for
 * IjkMediaPlayer. It walks the platform codec list, matches the MIME type, profile and level, and
 * prefers a non-software decoder over a software one. Other branches narrow a codec query to
 * hardware-accelerated codecs, load optional extractor constructors by reflection, and convert
 * subtitle cues to and from Bundles, with custom spans stored as typed entries. Apply with kind 2
 * builds a nested MediaHelper(4) as its mapping function, so two instances cooperate.
 */
package app.ui;

import collect.ListBuilders;

import app.catalog.Record;

import app.core.Wrapper;

import app.image.HeaderProvider;

import app.ui2.MediaPeriod;
import app.ui2.ReleaseTarget;

import media.CodecSelector;
import media.DecoderQueryException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaHelper implements metadata.MetadataResolver, app.event.Consumer2, media.PlaylistSource, IjkMediaPlayer.OnMediaCodecSelectListener, app.image.FocusBoundary, HeaderProvider, app.event.EventEmitter, util.Notifier {
    /**
     * Set once by a constructor and read by every switch below; a value with no matching case,
     * such as the 29 set by the PlayerCore constructor, takes each method's default branch.
     */
    public final int kind;

    /**
     * Filters the queried codecs down to hardware-accelerated ones, but falls back to the full
     * list when none are. For example, [a(hw), b(sw)] yields [a], and [b] alone yields [b]. A
     * DecoderQueryException from the query propagates unchanged.
     */
    @Override
    public final List fetchPlaylist(String url, boolean forceRefresh, boolean includeSecure) throws DecoderQueryException {
        List codecs = CodecSelector.queryCodecs(url, forceRefresh, includeSecure);
        ArrayList hardwareOnly = new ArrayList();
        Iterator iterator = codecs.iterator();
        while (iterator.hasNext()) {
            media.CodecInfo codec = (media.CodecInfo) iterator.next();
            if (codec.hardwareAccelerated) {
                hardwareOnly.add(codec);
            }
        }
        // Returning the unfiltered list when no hardware codec exists means an empty result only
        // happens when the query itself returned nothing.
        return hardwareOnly.isEmpty() ? codecs : hardwareOnly;
    }

    /**
     * Kind 18 answers true; kind 15 and every other kind answer false.
     */
    @Override
    public boolean isAtEdge() {
        switch (kind) {
            case 15:
                return false;
            case 18:
                return true;
            default: {
                int mode = player.live.LiveModuleView.DEFAULT_MODE;
                return false;
            }
        }
    }

    /**
     * Kind 3 only dereferences the target's delegate, so the call throws NullPointerException when
     * delegate is null and otherwise has no effect. Every other kind shuts down the given
     * ExecutorService.
     */
    @Override
    public final void accept(Object obj) {
        switch (kind) {
            default:
                ((ExecutorService) obj).shutdown();
                break;
            case 3:
                ((ReleaseTarget) obj).delegate.getClass();
                break;
        }
    }

    /**
     * Resolves extractor constructors by reflection, so a missing optional module surfaces as
     * ClassNotFoundException. Kind 8 returns the FLAC extractor's int-argument constructor only
     * when FlacLibrary.isAvailable() returns TRUE, and null otherwise. Every other kind returns
     * the MIDI extractor's no-argument constructor.
     */
    public Constructor loadExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (kind) {
            default:
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(app.catalog.Extractor.class).getConstructor(null);
            case 8:
                return Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", null).invoke(null, null)) ? Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(app.catalog.Extractor.class).getConstructor(Integer.TYPE) : null;
        }
    }

    /**
     * Returns the name of the first decoder, in platform list order, that passes every filter and
     * is not a software codec. If none qualifies, it returns the first software decoder that
     * passed, and null if nothing passed or the lookup failed.
     */
    @Override
    public final String onMediaCodecSelect(IMediaPlayer iMediaPlayer, String mimeType, int profile, int level) {
        String safeType;
        if (mimeType == null) {
            safeType = "";
        } else {
            safeType = mimeType.trim();
        }
        // A null or blank MIME type returns null before any codec list is built.
        if (safeType.isEmpty()) {
            return null;
        }
        MediaCodecInfo[] codecInfos;
        try {
            // If building or reading the codec list throws, the method gives up with null instead
            // of propagating.
            codecInfos = new MediaCodecList(1).getCodecInfos();
        } catch (RuntimeException unused) {
            return null;
        }
        int length = codecInfos.length;
        // Remembers only the first passing software decoder, used when no hardware decoder passes.
        String firstSoftwareName = null;
        for (int index = 0; index < length; index = index + 1) {
            // Any RuntimeException while examining a codec ends the whole scan through the break
            // below, and the method then returns whatever software fallback it has found so far.
            try {
                MediaCodecInfo codecInfo = codecInfos[index];
                // Encoders can never serve as decoders, so they are skipped along with null
                // entries.
                if (codecInfo == null || codecInfo.isEncoder()) {
                    continue;
                }
                boolean typeSupported = false;
                try {
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    for (String supportedType : supportedTypes) {
                        // The case-insensitive match lets "VIDEO/AVC" from a stream match a codec
                        // that reports "video/avc".
                        if (safeType.equalsIgnoreCase(supportedType)) {
                            typeSupported = true;
                            break;
                        }
                    }
                } catch (RuntimeException unused) {
                    // a codec that cannot report its types is skipped
                }
                if (!typeSupported) {
                    continue;
                }
                String codecName = codecInfo.getName();
                String safeLower;
                if (codecName == null) {
                    safeLower = "";
                } else {
                    // Lowercasing with Locale.ROOT keeps the suffix checks independent of the
                    // device locale.
                    safeLower = codecName.trim().toLowerCase(Locale.ROOT);
                }
                // Codecs with no usable name are rejected, as are the secure and tunneled
                // variants.
                if (safeLower.isEmpty() || safeLower.endsWith(".secure") || safeLower.endsWith(".tunneled")) {
                    continue;
                }
                // May be null; that matters only when the profile and level check below applies.
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(safeType);
                boolean isHevc = "video/hevc".equalsIgnoreCase(safeType);
                boolean isAvc = "video/avc".equalsIgnoreCase(safeType);
                // Map the stream's profile_idc to the MediaCodecInfo profile constant
                int expectedProfile;
                // For HEVC, stream profiles 1 and 2 keep their value and 3 becomes 4. Any other
                // profile yields 0, which disables the level check.
                if (isHevc) {
                    if (profile == 1) {
                        expectedProfile = 1;
                    } else if (profile == 2) {
                        expectedProfile = 2;
                    } else if (profile == 3) {
                        expectedProfile = 4;
                    } else {
                        expectedProfile = 0;
                    }
                } else if (isAvc) {
                    // For AVC, six stream profile values map to single-bit constants; for example,
                    // 100 maps to 8. Unlisted values yield 0 and skip the check.
                    switch (profile) {
                        case 66:
                            expectedProfile = 1;
                            break;
                        case 77:
                            expectedProfile = 2;
                            break;
                        case 100:
                            expectedProfile = 8;
                            break;
                        case 110:
                            expectedProfile = 16;
                            break;
                        case 122:
                            expectedProfile = 32;
                            break;
                        case 244:
                            expectedProfile = 64;
                            break;
                        default:
                            expectedProfile = 0;
                            break;
                    }
                } else {
                    // For types other than AVC and HEVC the profile stays 0, so the codec is
                    // accepted on MIME type alone.
                    expectedProfile = 0;
                }
                int expectedLevelCode = 0;
                if (isHevc || isAvc) {
                    // A negative level clamps to 0, which also switches off the level check.
                    expectedLevelCode = Math.max(0, level);
                }
                // The check runs only when both the profile and the level are known; otherwise the
                // codec is accepted on type support alone.
                if (expectedProfile != 0 && expectedLevelCode != 0) {
                    MediaCodecInfo.CodecProfileLevel[] levels;
                    if (capabilities == null) {
                        levels = null;
                    } else {
                        levels = capabilities.profileLevels;
                    }
                    // When a check is required but the codec reports no capabilities or profile
                    // levels, the codec is rejected rather than assumed capable.
                    if (levels == null) {
                        continue;
                    }
                    boolean levelSupported = false;
                    // Any single entry with the expected profile and a high enough level is
                    // enough, and entries with other profiles are ignored.
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : levels) {
                        if (profileLevel == null || profileLevel.profile != expectedProfile) {
                            continue;
                        }
                        // Convert the codec's level constant to level_idc for comparison
                        int levelConstant = profileLevel.level;
                        int actualLevelCode;
                        // HEVC level constants come in pairs that map to the same code; for
                        // example, 64 or 128 becomes 90. An unknown constant becomes 0, which
                        // never meets a required level that is above 0.
                        if (isHevc) {
                            if (levelConstant == 1 || levelConstant == 2) {
                                actualLevelCode = 30;
                            } else {
                                switch (levelConstant) {
                                    case 4:
                                    case 8:
                                        actualLevelCode = 60;
                                        break;
                                    case 16:
                                    case 32:
                                        actualLevelCode = 63;
                                        break;
                                    case 64:
                                    case 128:
                                        actualLevelCode = 90;
                                        break;
                                    case 256:
                                    case 512:
                                        actualLevelCode = 93;
                                        break;
                                    case 1024:
                                    case 2048:
                                        actualLevelCode = 120;
                                        break;
                                    case 4096:
                                    case 8192:
                                        actualLevelCode = 123;
                                        break;
                                    case 16384:
                                    case 32768:
                                        actualLevelCode = 150;
                                        break;
                                    case 65536:
                                    case 131072:
                                        actualLevelCode = 153;
                                        break;
                                    case 262144:
                                    case 524288:
                                        actualLevelCode = 156;
                                        break;
                                    case 1048576:
                                    case 2097152:
                                        actualLevelCode = 180;
                                        break;
                                    case 4194304:
                                    case 8388608:
                                        actualLevelCode = 183;
                                        break;
                                    case 16777216:
                                    case 33554432:
                                        actualLevelCode = 186;
                                        break;
                                    default:
                                        actualLevelCode = 0;
                                        break;
                                }
                            }
                        } else if (isAvc) {
                            // AVC level constants map one-to-one, and constant 2 maps to 9, below
                            // constant 1's 10. For example, constant 512 becomes 31.
                            if (levelConstant == 1) {
                                actualLevelCode = 10;
                            } else if (levelConstant == 2) {
                                actualLevelCode = 9;
                            } else {
                                switch (levelConstant) {
                                    case 4:
                                        actualLevelCode = 11;
                                        break;
                                    case 8:
                                        actualLevelCode = 12;
                                        break;
                                    case 16:
                                        actualLevelCode = 13;
                                        break;
                                    case 32:
                                        actualLevelCode = 20;
                                        break;
                                    case 64:
                                        actualLevelCode = 21;
                                        break;
                                    case 128:
                                        actualLevelCode = 22;
                                        break;
                                    case 256:
                                        actualLevelCode = 30;
                                        break;
                                    case 512:
                                        actualLevelCode = 31;
                                        break;
                                    case 1024:
                                        actualLevelCode = 32;
                                        break;
                                    case 2048:
                                        actualLevelCode = 40;
                                        break;
                                    case 4096:
                                        actualLevelCode = 41;
                                        break;
                                    case 8192:
                                        actualLevelCode = 42;
                                        break;
                                    case 16384:
                                        actualLevelCode = 50;
                                        break;
                                    case 32768:
                                        actualLevelCode = 51;
                                        break;
                                    case 65536:
                                        actualLevelCode = 52;
                                        break;
                                    default:
                                        actualLevelCode = 0;
                                        break;
                                }
                            }
                        } else {
                            actualLevelCode = 0;
                        }
                        // Example: an AVC stream with profile 100 and level 30 expects profile 8
                        // and code 30. A codec entry with profile 8 and level constant 512 gives
                        // 31, and 31 ≥ 30 passes.
                        if (actualLevelCode >= expectedLevelCode) {
                            levelSupported = true;
                            break;
                        }
                    }
                    if (!levelSupported) {
                        continue;
                    }
                }
                // A hardware decoder is returned immediately, even if a software decoder appeared
                // earlier in the list.
                if (!player.IjkVideoPlayer.isSoftwareCodec(safeLower)) {
                    return codecName;
                }
                // Later software matches are ignored, so list order decides the fallback.
                if (firstSoftwareName == null) {
                    firstSoftwareName = codecName;
                }
            } catch (RuntimeException unused) {
                break;
            }
        }
        // Null when no decoder passed the filters.
        return firstSoftwareName;
    }

    /**
     * Kind 10 always answers true, and kind 11 answers false after casting. Every other kind asks
     * ApiClient.isFresh about the Record; a non-Record object throws ClassCastException in the
     * default and 11 branches.
     */
    public final boolean isSupported(Object obj) {
        switch (kind) {
            default:
                return app.api.ApiClient.isFresh((Record) obj);
            case 10:
                return true;
            case 11:
                Record item = (Record) obj;
                return false;
        }
    }

    /**
     * Only casts and dereferences the sink, which throws when it is null or of the wrong type; the
     * signal is not read.
     */
    @Override
    public final void onFinished(Object obj, app.core.Signal signal) {
        ((app.core.ResultSink) obj).getClass();
    }

    /**
     * Each call sends the sink a newly built PlayerError whose cause carries the message "Player
     * release timed out."
     */
    @Override
    public final void dispatch(Object obj) {
        ((app.core.ResultSink) obj).onError(new engine.PlayerError(2, new json.tree.JsonRuntimeException("Player release timed out."), 1003));
    }

    /**
     * Returns the shared immutable empty map whatever the argument, so callers cannot add headers
     * to the result.
     */
    @Override
    public Map getHeaders(String str) {
        return Collections.EMPTY_MAP;
    }

    /**
     * Each kind maps its input to a different output. Kinds 23 and 24 convert a subtitle Cue from
     * a Bundle and to a Bundle, and the other branches pull out or wrap a single value.
     */
    @Override
    public final Object apply(Object obj) {
        android.os.Bundle spanBundle;
        int type;
        switch (kind) {
            default:
                return new render.Renderer((util.Source) obj);
            case 1:
                return ((app.catalog.Extractor) obj).unwrap().getClass().getSimpleName();
            case 2:
                // Maps every track group of the period through a MediaHelper(4), which returns
                // each Wrapper's value, then copies the results into a new list.
                return ListBuilders.copyOf(collect.CollectionUtil.transform(java.util.Arrays.asList(((MediaPeriod) obj).getTrackGroups().groups), new MediaHelper(4)));
            case 4:
                return ((Wrapper) obj).value;
            case 5:
                return ((subtitle.CueGroup) obj).timeUs;
            case 6:
                return ((subtitle.CueGroup) obj).content;
            case 21:
                // Only casts, so a wrong type fails with ClassCastException and the object is
                // otherwise returned unchanged.
                return (media.sample.Sample) obj;
            case 22:
                app.core.KeyValue keyValue = (app.core.KeyValue) obj;
                // For example, key "lang" and value "en" yield "lang: en".
                return keyValue.key + ": " + keyValue.value;
            case 23:
                // Rebuilds a Cue from a Bundle written by kind 24. Each optional field falls back
                // to a default when its key is absent.
                android.os.Bundle bundle = (android.os.Bundle) obj;
                CharSequence string = bundle.getCharSequence(text.Cue.FIELD_TEXT);
                if (string != null) {
                    // Custom spans are restored only when both the text and the span list are
                    // present.
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(text.Cue.FIELD_CUSTOM_SPANS);
                    if (parcelableArrayList != null) {
                        SpannableString valueOf = SpannableString.valueOf(string);
                        Iterator it = parcelableArrayList.iterator();
                        while (it.hasNext()) {
                            android.os.Bundle spanEntry = (android.os.Bundle) it.next();
                            int start = spanEntry.getInt(text.SpanBundler.KEY_START);
                            int end = spanEntry.getInt(text.SpanBundler.KEY_END);
                            int flags = spanEntry.getInt(text.SpanBundler.KEY_FLAGS);
                            // A missing type reads as -1, which matches no case, so that entry is
                            // silently skipped.
                            int spanType = spanEntry.getInt(text.SpanBundler.KEY_TYPE, -1);
                            spanBundle = spanEntry.getBundle(text.SpanBundler.KEY_PARAMS);
                            switch (spanType) {
                                case 1:
                                    // Types 1, 2 and 4 need a params bundle, and dereferencing it
                                    // throws when it is missing; type 3 needs no params.
                                    spanBundle.getClass();
                                    valueOf.setSpan(new text.FontSpan(Objects.requireNonNull(spanBundle.getString(text.FontSpan.KEY_TEXT)), spanBundle.getInt(text.FontSpan.KEY_POSITION)), start, end, flags);
                                    break;
                                case 2:
                                    spanBundle.getClass();
                                    valueOf.setSpan(new text.ColorSpan(spanBundle.getInt(text.ColorSpan.KEY_SHAPE), spanBundle.getInt(text.ColorSpan.KEY_FILL), spanBundle.getInt(text.ColorSpan.KEY_POSITION)), start, end, flags);
                                    break;
                                case 3:
                                    valueOf.setSpan(new text.MarkerSpan(), start, end, flags);
                                    break;
                                case 4:
                                    spanBundle.getClass();
                                    valueOf.setSpan(new text.UrlSpan(Objects.requireNonNull(spanBundle.getString(text.UrlSpan.KEY_URL))), start, end, flags);
                                    break;
                            }
                        }
                        string = valueOf;
                    }
                }
                // When the key is absent this is null, and null is what the Cue receives.
                Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(text.Cue.FIELD_TEXT_ALIGNMENT);
                if (alignment == null) {
                    alignment = null;
                }
                Layout.Alignment alignment2 = (Layout.Alignment) bundle.getSerializable(text.Cue.FIELD_MULTI_ROW_ALIGNMENT);
                if (alignment2 == null) {
                    alignment2 = null;
                }
                // A bitmap cue carries no text
                Bitmap bitmap = (Bitmap) bundle.getParcelable(text.Cue.FIELD_BITMAP_PARCELABLE);
                if (bitmap != null) {
                    string = null;
                } else {
                    // Without a parcelable bitmap, PNG bytes such as those written by kind 24 are
                    // decoded instead. Finding bytes also clears the text, so a round-tripped
                    // bitmap cue comes back with no text.
                    byte[] byteArray = bundle.getByteArray(text.Cue.FIELD_BITMAP_BYTES);
                    if (byteArray == null) {
                        bitmap = null;
                    } else {
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        string = null;
                    }
                }
                // Line and line type are read only as a pair. If either key is missing, both keep
                // their defaults of -3.4028235E38f and Integer.MIN_VALUE.
                boolean containsKey = bundle.containsKey(text.Cue.FIELD_LINE);
                String lineTypeKey = text.Cue.FIELD_LINE_TYPE;
                float line = -3.4028235E38f;
                int lineType = Integer.MIN_VALUE;
                if (containsKey && bundle.containsKey(lineTypeKey)) {
                    line = bundle.getFloat(text.Cue.FIELD_LINE);
                    lineType = bundle.getInt(text.Cue.FIELD_LINE_TYPE);
                }
                String lineAnchorKey = text.Cue.FIELD_LINE_ANCHOR;
                int lineAnchor = bundle.containsKey(lineAnchorKey) ? bundle.getInt(lineAnchorKey) : Integer.MIN_VALUE;
                String positionKey = text.Cue.FIELD_POSITION;
                float position = bundle.containsKey(positionKey) ? bundle.getFloat(positionKey) : -3.4028235E38f;
                String positionAnchorKey = text.Cue.FIELD_POSITION_ANCHOR;
                int positionAnchor = bundle.containsKey(positionAnchorKey) ? bundle.getInt(positionAnchorKey) : Integer.MIN_VALUE;
                float textSize;
                // Text size and its type follow the same rule and are read only when both keys
                // exist.
                if (bundle.containsKey(text.Cue.FIELD_TEXT_SIZE) && bundle.containsKey(text.Cue.FIELD_TEXT_SIZE_TYPE)) {
                    textSize = bundle.getFloat(text.Cue.FIELD_TEXT_SIZE);
                    type = bundle.getInt(text.Cue.FIELD_TEXT_SIZE_TYPE);
                } else {
                    type = Integer.MIN_VALUE;
                    textSize = -3.4028235E38f;
                }
                float cueSize = bundle.containsKey(text.Cue.FIELD_SIZE) ? bundle.getFloat(text.Cue.FIELD_SIZE) : -3.4028235E38f;
                float bitmapHeight = bundle.containsKey(text.Cue.FIELD_BITMAP_HEIGHT) ? bundle.getFloat(text.Cue.FIELD_BITMAP_HEIGHT) : -3.4028235E38f;
                // The color value is kept whenever its key exists, but windowColorSet stays true
                // only if the explicit flag is also true. For example, a color key without the
                // flag gives windowColorSet false while the stored color is still passed on.
                boolean windowColorSet = bundle.containsKey(text.Cue.FIELD_WINDOW_COLOR);
                int windowColor = windowColorSet ? bundle.getInt(text.Cue.FIELD_WINDOW_COLOR) : -16777216;
                boolean colorSetFlag = bundle.getBoolean(text.Cue.FIELD_WINDOW_COLOR_SET, false);
                if (!colorSetFlag) {
                    windowColorSet = false;
                }
                String verticalTypeKey = text.Cue.FIELD_VERTICAL_TYPE;
                int verticalType = bundle.containsKey(verticalTypeKey) ? bundle.getInt(verticalTypeKey) : Integer.MIN_VALUE;
                String shearKey = text.Cue.FIELD_SHEAR_DEGREES;
                // Shear and z-index default to 0 rather than to the sentinel values used for the
                // other absent fields.
                float shearDegrees = bundle.containsKey(shearKey) ? bundle.getFloat(shearKey) : 0.0f;
                String zIndexKey = text.Cue.FIELD_Z_INDEX;
                return new text.Cue(string, alignment, alignment2, bitmap, line, lineType, lineAnchor, position, positionAnchor, type, textSize, cueSize, bitmapHeight, windowColorSet, windowColor, verticalType, shearDegrees, bundle.containsKey(zIndexKey) ? bundle.getInt(zIndexKey) : 0);
            case 24:
                // Writes a Cue into a Bundle that kind 23 can read back.
                text.Cue cue = (text.Cue) obj;
                android.os.Bundle out = new android.os.Bundle();
                CharSequence charSequence = cue.text;
                if (charSequence != null) {
                    out.putCharSequence(text.Cue.FIELD_TEXT, charSequence);
                    // Only Spanned text carries spans. Four span classes are encoded, with type
                    // ids 1 to 4 matching the decoder, and any other span class is dropped.
                    if (charSequence instanceof Spanned) {
                        Spanned spanned = (Spanned) charSequence;
                        String startKey = text.SpanBundler.KEY_START;
                        ArrayList arrayList = new ArrayList();
                        text.FontSpan[] fontSpanArr = (text.FontSpan[]) spanned.getSpans(0, spanned.length(), text.FontSpan.class);
                        int fontCount = fontSpanArr.length;
                        for (int index = 0; index < fontCount; index = index + 1) {
                            text.FontSpan fontSpan = fontSpanArr[index];
                            // The dereference throws on a null span before any of its fields are
                            // read.
                            fontSpan.getClass();
                            android.os.Bundle params = new android.os.Bundle();
                            params.putString(text.FontSpan.KEY_TEXT, fontSpan.text);
                            params.putInt(text.FontSpan.KEY_POSITION, fontSpan.position);
                            arrayList.add(text.SpanBundler.bundleSpan(spanned, fontSpan, 1, params));
                        }
                        text.ColorSpan[] colorSpanArr = (text.ColorSpan[]) spanned.getSpans(0, spanned.length(), text.ColorSpan.class);
                        int colorCount = colorSpanArr.length;
                        for (int index = 0; index < colorCount; index = index + 1) {
                            text.ColorSpan colorSpan = colorSpanArr[index];
                            colorSpan.getClass();
                            android.os.Bundle params = new android.os.Bundle();
                            params.putInt(text.ColorSpan.KEY_SHAPE, colorSpan.shape);
                            params.putInt(text.ColorSpan.KEY_FILL, colorSpan.fill);
                            params.putInt(text.ColorSpan.KEY_POSITION, colorSpan.position);
                            arrayList.add(text.SpanBundler.bundleSpan(spanned, colorSpan, 2, params));
                        }
                        text.MarkerSpan[] markerSpanArr = (text.MarkerSpan[]) spanned.getSpans(0, spanned.length(), text.MarkerSpan.class);
                        int markerCount = markerSpanArr.length;
                        for (int index = 0; index < markerCount; index = index + 1) {
                            text.MarkerSpan markerSpan = markerSpanArr[index];
                            arrayList.add(text.SpanBundler.bundleSpan(spanned, markerSpan, 3, null));
                        }
                        text.UrlSpan[] urlSpanArr = (text.UrlSpan[]) spanned.getSpans(0, spanned.length(), text.UrlSpan.class);
                        int urlCount = urlSpanArr.length;
                        for (int index = 0; index < urlCount; index = index + 1) {
                            text.UrlSpan urlSpan = urlSpanArr[index];
                            urlSpan.getClass();
                            android.os.Bundle params = new android.os.Bundle();
                            params.putString(text.UrlSpan.KEY_URL, urlSpan.url);
                            arrayList.add(text.SpanBundler.bundleSpan(spanned, urlSpan, 4, params));
                        }
                        // The list is written only when non-empty, and the decoder then keeps the
                        // text without spans.
                        if (!arrayList.isEmpty()) {
                            out.putParcelableArrayList(text.Cue.FIELD_CUSTOM_SPANS, arrayList);
                        }
                    }
                }
                // Every layout field is written, including default values, so after a round trip
                // the decoder's containsKey checks always find them.
                out.putSerializable(text.Cue.FIELD_TEXT_ALIGNMENT, cue.textAlignment);
                out.putSerializable(text.Cue.FIELD_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment);
                out.putFloat(text.Cue.FIELD_LINE, cue.line);
                out.putInt(text.Cue.FIELD_LINE_TYPE, cue.lineType);
                out.putInt(text.Cue.FIELD_LINE_ANCHOR, cue.lineAnchor);
                out.putFloat(text.Cue.FIELD_POSITION, cue.position);
                out.putInt(text.Cue.FIELD_POSITION_ANCHOR, cue.positionAnchor);
                out.putInt(text.Cue.FIELD_TEXT_SIZE_TYPE, cue.textSizeType);
                out.putFloat(text.Cue.FIELD_TEXT_SIZE, cue.textSize);
                out.putFloat(text.Cue.FIELD_SIZE, cue.size);
                out.putFloat(text.Cue.FIELD_BITMAP_HEIGHT, cue.bitmapHeight);
                out.putBoolean(text.Cue.FIELD_WINDOW_COLOR_SET, cue.windowColorSet);
                out.putInt(text.Cue.FIELD_WINDOW_COLOR, cue.windowColor);
                out.putInt(text.Cue.FIELD_VERTICAL_TYPE, cue.verticalType);
                out.putFloat(text.Cue.FIELD_SHEAR_DEGREES, cue.shearDegrees);
                out.putInt(text.Cue.FIELD_Z_INDEX, cue.zIndex);
                Bitmap cueBitmap = cue.bitmap;
                // The bitmap travels as PNG bytes, and checkState fails when compress reports
                // failure.
                if (cueBitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    util.Assertions.checkState(cueBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    out.putByteArray(text.Cue.FIELD_BITMAP_BYTES, byteArrayOutputStream.toByteArray());
                }
                return out;
            case 25:
                // The value -9223372036854775807 is returned as 0, and any other time is returned
                // unchanged.
                long timeUs = ((subtitle.CueGroup) obj).timeUs;
                return timeUs == -9223372036854775807L ? 0L : timeUs;
            case 26:
                // Returned boxed as an Integer.
                return ((text.Cue) obj).zIndex;
        }
    }

    /**
     * Keeps no reference to the core and sets kind 29, which no switch names, so every method
     * takes its default branch.
     */
    public MediaHelper(app.playercore.PlayerCore core) {
        this.kind = 29;
    }

    /**
     * Any int is accepted, and values without a matching case take each method's default branch.
     */
    public MediaHelper(int i) {
        this.kind = i;
    }
}
