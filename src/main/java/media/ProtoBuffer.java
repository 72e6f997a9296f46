/*
 * A shared holder whose data and size mean different things depending on the constructor used.
 * With a long array, size is the element count. With protobuf bytes, size is the read cursor. With
 * a lazily loaded MediaCodecInfo array, size is the MediaCodecList kind. Other uses are a string
 * list turned into JSON, a PacketBuffer scratch for length-prefixed integers, focus requests, and
 * a danmaku overlay with a generation. Each method casts data to the type it needs, so it only
 * works on an instance built for that use.
 */
package media;

import app.layout.LayoutFactory;
import focus.FocusRequest;
import app.catalog.FieldVisitor;
import audio.frame.ExtractorInput;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import master.flame.danmaku.controller.r_2;
import util.PacketBuffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProtoBuffer implements CodecList, r_2 {
    public Object data;
    public int size;

    public ProtoBuffer(int i, Object obj) {
        this.data = obj;
        this.size = i;
    }

    /**
     * A null array decodes as the empty string.
     */
    public static String decodeUtf8(byte[] bArr) {
        return new String(bArr == null ? new byte[0] : bArr, StandardCharsets.UTF_8);
    }

    public final void append(long j) {
        int i = this.size;
        long[] value = (long[]) this.data;
        if (i == value.length) {
            // A full array doubles, for example from 32 to 64 slots, before the value is stored.
            this.data = Arrays.copyOf(value, i * 2);
        }
        long[] value2 = (long[]) this.data;
        int i2 = this.size;
        this.size = i2 + 1;
        value2[i2] = j;
    }

    public final void appendAll(long[] jArr) {
        int length = this.size + jArr.length;
        long[] value = (long[]) this.data;
        if (length > value.length) {
            // The array grows to the larger of double its length or the exact need. For example,
            // capacity 32 holding 30 plus 10 new values grows to 64.
            this.data = Arrays.copyOf(value, Math.max(value.length * 2, length));
        }
        System.arraycopy(jArr, 0, (long[]) this.data, this.size, jArr.length);
        this.size = length;
    }

    public final long get(int i) {
        // Indices are checked against size, not capacity, so unused slots cannot be read.
        if (i >= 0 && i < this.size) {
            return ((long[]) this.data)[i];
        }
        throw new IndexOutOfBoundsException("Invalid index " + i + ", size is " + this.size);
    }

    @Override // media.CodecList
    public MediaCodecInfo getCodecInfo(int i) {
        // data must be null or a MediaCodecInfo array. The list is loaded on first use, with size
        // passed as MediaCodecList.REGULAR_CODECS (0) or ALL_CODECS (1).
        if (((MediaCodecInfo[]) this.data) == null) {
            this.data = new MediaCodecList(this.size).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data)[i];
    }

    public final void parseFields(FieldVisitor fieldVisitor) {
        byte[] protobufBytes = (byte[]) this.data;
        // Reads protobuf fields from the cursor to the end, calling the visitor once per field.
        // Each tag splits into a field number (tag >>> 3) and a wire type (tag & 7); for example,
        // 0x08 is field 1 as a varint and 0x12 is field 2 as bytes. Wire types 0, 1, 2 and 5 are
        // handled, and any other type throws.
        while (this.size < protobufBytes.length) {
            long tag = readVarint();
            int fieldNumber = (int) (tag >>> 3);
            int wireType = (int) (tag & 7);
            if (wireType == 0) {
                fieldVisitor.visitLongField(fieldNumber, readVarint());
            } else if (wireType != 1) {
                if (wireType == 2) {
                    int length = (int) readVarint();
                    // The declared length is checked against the bytes left, so a truncated
                    // message throws instead of reading past the end.
                    if (length > protobufBytes.length - this.size) {
                        throw new IllegalArgumentException("Truncated protobuf bytes");
                    }
                    byte[] cloneField = Arrays.copyOfRange(protobufBytes, this.size, this.size + length);
                    this.size += length;
                    fieldVisitor.visitBytesField(cloneField, fieldNumber);
                } else if (wireType != 5) {
                    throw new IllegalArgumentException(LayoutFactory.format("Unsupported protobuf wire type: ", wireType));
                } else {
                    int start1 = protobufBytes.length;
                    int nextPosition = this.size;
                    int end = nextPosition + 4;
                    if (end > start1) {
                        throw new IllegalArgumentException("Truncated protobuf fixed32");
                    }
                    int size1 = (protobufBytes[nextPosition] & 255);
                    int size2 = ((protobufBytes[nextPosition + 1] & 255) << 8);
                    int size3 = ((protobufBytes[nextPosition + 2] & 255) << 16);
                    int size4Value = ((protobufBytes[nextPosition + 3] & 255) << 24);
                    // The four bytes form a little-endian value; for example, 01 00 00 00 gives 1.
                    int fixed32Value = size1 | size2 | size3 | size4Value;
                    this.size = end;
                    fieldVisitor.visitIntField(fieldNumber, fixed32Value);
                }
            } else {
                int start1 = protobufBytes.length;
                int nextPosition = this.size;
                int end = nextPosition + 8;
                if (end > start1) {
                    throw new IllegalArgumentException("Truncated protobuf fixed64");
                }
                long size1Value = (protobufBytes[nextPosition] & 255L);
                long size2Value = (protobufBytes[nextPosition + 1] & 255L) << 8;
                long size3Value = (protobufBytes[nextPosition + 2] & 255L) << 16;
                long size4Value = (protobufBytes[nextPosition + 3] & 255L) << 24;
                long size5Value = (protobufBytes[nextPosition + 4] & 255L) << 32;
                long size6Value = (protobufBytes[nextPosition + 5] & 255L) << 40;
                long size7Value = (protobufBytes[nextPosition + 6] & 255L) << 48;
                long size8Value = (protobufBytes[nextPosition + 7] & 255L) << 56;

                // The eight bytes are assembled little-endian in the same way, and the value goes
                // to visitSkippedLong.
                long fixed64Value = size1Value | size2Value | size3Value | size4Value | size5Value | size6Value | size7Value | size8Value;
                this.size = end;
                fieldVisitor.visitSkippedLong(fieldNumber, fixed64Value);
            }
        }
    }

    public final long readVarLong(ExtractorInput extractorInput) {
        // Reads an integer whose first byte's leading zero bits give how many more bytes follow. A
        // first byte of 0 has no marker bit and returns Long.MIN_VALUE. For example, 0x81 gives 1
        // with no extra bytes, and 0x40 0x05 gives 5. The scratch buffer needs room for 8 bytes,
        // since a first byte of 0x01 brings 7 more.
        PacketBuffer sampleNumber = (PacketBuffer) this.data;
        byte[] bArr = sampleNumber.data;
        int i = 0;
        extractorInput.readFully(bArr, 0, 1, false);
        int cipherBlockIndex = sampleNumber.data[0] & 255;
        if (cipherBlockIndex == 0) {
            return Long.MIN_VALUE;
        }
        int length = 128;
        int i2 = 0;
        while ((cipherBlockIndex & length) == 0) {
            length >>= 1;
            i2++;
        }
        // Clearing the marker bit leaves only the value bits of the first byte.
        long i3 = cipherBlockIndex & (~length);
        extractorInput.readFully(sampleNumber.data, 1, i2, false);
        while (i < i2) {
            byte[] bArr2 = sampleNumber.data;
            i3 = (bArr2[1 + i] & 255) + (i3 << 8);
            i++;
        }
        // size adds up the bytes consumed over all calls on this instance.
        this.size = i2 + 1 + this.size;
        return i3;
    }

    public final long readVarint() {
        long j = 0;
        int i = 0;
        while (true) {
            int bufferPosition = this.size;
            if (bufferPosition < ((byte[]) this.data).length) {
                this.size = bufferPosition + 1;
                byte singleByte = ((byte[]) this.data)[bufferPosition];
                // Each byte adds 7 bits, lowest group first, while the 0x80 bit says more bytes
                // follow. For example, 0xAC 0x02 gives 0x2C + (2 << 7) = 300.
                j |= ((long) (singleByte & 0x7f)) << i;
                if ((singleByte & 128) != 0) {
                    i += 7;
                } else {
                    return j;
                }
            } else {
                // Running out of bytes in the middle of a varint throws.
                throw new IllegalArgumentException("Truncated protobuf varint");
            }
        }
    }

    public final String toJsonString() {
        JSONObject jSONObject = new JSONObject();
        JSONArray itemArray = new JSONArray();
        ArrayList field2List = (ArrayList) this.data;
        int size = field2List.size();
        int i = 0;
        while (i < size) {
            Object elementRaw = field2List.get(i);
            i++;
            // Elements are cast to String outside the try, so a non-string element throws
            // ClassCastException from here.
            itemArray.put((String) elementRaw);
        }
        try {
            jSONObject.put("items", itemArray);
            return jSONObject.toString();
        } catch (JSONException | RuntimeException e) {
            return "{\"items\":[]}";
        }
    }

    @Override // media.CodecList
    public final boolean isFeatureRequired(String str, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureRequired(str);
    }

    @Override // media.CodecList
    public int getCodecCount() {
        // This is the same lazy load as getCodecInfo, so either method may be called first.
        if (((MediaCodecInfo[]) this.data) == null) {
            this.data = new MediaCodecList(this.size).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data).length;
    }

    @Override // media.CodecList
    public final boolean isFeatureSupported(String str, String str2, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureSupported(str);
    }

    /**
     * As the danmaku view's draw callback (DanmakuLoadTask2: size is the load's generation, data
     * the overlay view): the draw task is prepared, so the view takes its data as ready.
     */
    @Override
    public void prepared() {
        ((app.player.DanmakuOverlayView) this.data).onDataReady(this.size);
    }

    @Override // media.CodecList
    public boolean isEnabled() {
        return true;
    }

    public ProtoBuffer(byte[] bArr) {
        // The array is cloned, so later changes to the caller's array do not affect parsing. A
        // null array becomes empty, so parseFields returns at once, with the cursor starting at 0.
        this.data = bArr == null ? new byte[0] : (byte[]) bArr.clone();
    }

    /**
     * Leaves data null and size 0, which makes the codec methods load the regular codec list.
     */
    public ProtoBuffer() {
    }

    public ProtoBuffer(int i, FocusRequest... focusRequestArray) {
        this.size = i;
        this.data = focusRequestArray;
    }

        public ProtoBuffer(int i, boolean z) {
            int ptr;
            switch (i) {
                case 6:
                    this.data = new ArrayList();
                    // Math.max(1, 15) is always 15.
                    this.size = Math.max(1, 15);
                    break;
                case 8:
                    ptr = 32;
                    this.data = new long[ptr];
                    break;
                default:
                    // Any other i gives the 8-byte scratch buffer that readVarLong reads into.
                    this.data = new PacketBuffer(8);
                    break;
            }
        }

    public ProtoBuffer(int i) {
        // Starts with capacity i and size 0. Capacity must be at least 1 for append's doubling to
        // make room.
        this.data = new long[i];
    }
}
