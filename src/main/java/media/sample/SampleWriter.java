/*
 * Writes each sample's flags and encryption data to a DataSink while walking a track's samples.
 * advanceSample moves sampleIndex and, once started is set, steps through the fragment's run
 * lengths. getFlags, currentEncryption and writeSample all read the sample at that index. Before
 * started, flags come from requests and no encryption applies. After it, key frames and encryption
 * come from the fragment, with the track's encryption boxes as fallback. resetState restores the
 * unstarted state and runs after the format is set.
 */
package media.sample;

import audio.frame.DataSink;

import app.core.CodecFormat;

import util.MathUtil;
import util.PacketBuffer;

public final class SampleWriter {

    public Requests requests;
    public final CodecFormat cryptoInfo;
    public final PacketBuffer subsampleBuffer;
    public int sampleIndex;
    public TrackRef trackRef;
    public final LoadingSpinner fragment;
    public int pendingCount;
    public final PacketBuffer headerBuffer;
    public final PacketBuffer scratch;
    public boolean started;
    public int startedMode;
    public int firstOutputIndex;
    public final DataSink output;

    public SampleWriter(DataSink writable, Requests requests, TrackRef trackRef, CodecFormat cryptoInfo) {
        this.output = writable;
        this.requests = requests;
        this.trackRef = trackRef;
        this.cryptoInfo = cryptoInfo;
        this.fragment = new LoadingSpinner();
        this.subsampleBuffer = new PacketBuffer();
        this.headerBuffer = new PacketBuffer(1);
        this.scratch = new PacketBuffer();
        this.requests = requests;
        this.trackRef = trackRef;
        writable.setFormat(cryptoInfo);
        resetState();
    }

    public final int getFlags() {
        int flags;
        if (!this.started) {
            flags = this.requests.flags[this.sampleIndex];
        } else if (this.fragment.keyFrames[this.sampleIndex]) {
            flags = 1;
        } else {
            flags = 0;
        }
        // Bit 30 is added whenever an encryption entry applies to the current sample.
        return currentEncryption() != null ? flags | 1073741824 : flags;
    }

    public final ImageLayoutListener currentEncryption() {
        if (!this.started) {
            return null;
        }
        LoadingSpinner fragment = this.fragment;
        TrackRef ref = fragment.ref;
        String ignored = MathUtil.label;
        int id = ref.id;
        ImageLayoutListener encryption = fragment.encryption;
        if (encryption == null) {
            // Without a fragment-level entry, the track's box for the fragment's reference id is
            // used.
            encryption = this.requests.track.encryptionBoxes[id];
        }
        if (encryption == null || !encryption.valid) {
            return null;
        }
        return encryption;
    }

    public final boolean advanceSample() {
        this.sampleIndex++;
        if (!this.started) {
            return false;
        }
        // Returns false at the end of each run. For example, with run lengths 2 and 3, the results
        // are true, false, true, true, false.
        int pending = this.pendingCount + 1;
        this.pendingCount = pending;
        int[] runLengths = this.fragment.runLengths;
        int run = this.startedMode;
        if (pending == runLengths[run]) {
            this.startedMode = run + 1;
            this.pendingCount = 0;
            return false;
        }
        return true;
    }

    public final int writeSample(int sampleSize, int clearHeaderSize) {
        ImageLayoutListener encryption = currentEncryption();
        // Returns the number of bytes written; unencrypted samples write nothing and return 0.
        if (encryption == null) {
            return 0;
        }
        int ivSize = encryption.ivSize;
        LoadingSpinner fragment = this.fragment;
        PacketBuffer ivData;
        // A non-zero per-sample IV size reads the IV from the fragment's data; otherwise the
        // default IV is wrapped in scratch and its length is used.
        if (ivSize != 0) {
            ivData = fragment.encryptionData;
        } else {
            byte[] defaultIv = encryption.defaultIv;
            String ignored = MathUtil.label;
            int length = defaultIv.length;
            ivData = this.scratch;
            ivData.reset(defaultIv, length);
            ivSize = defaultIv.length;
        }
        int index = this.sampleIndex;
        boolean subsampleEncryption = fragment.hasSubsamples && fragment.subsampleTable[index];
        boolean writeSubsampleData = subsampleEncryption || clearHeaderSize != 0;
        PacketBuffer header = this.headerBuffer;
        // Bit 7 marks that subsample data follows; the low bits carry the IV size.
        header.data[0] = (byte) ((writeSubsampleData ? 128 : 0) | ivSize);
        header.setPosition(0);
        DataSink output = this.output;
        output.writeData(header, 1, 1);
        output.writeData(ivData, ivSize, 1);
        if (!writeSubsampleData) {
            return ivSize + 1;
        }
        PacketBuffer subsamples = this.subsampleBuffer;
        if (!subsampleEncryption) {
            // Single subsample: clear header followed by the encrypted remainder.
            subsamples.reset(8);
            // Big-endian layout: a count of 1, two bytes of clear size, then four bytes of
            // sampleSize. For example, clear size 5 and sampleSize 300 give 0, 1, 0, 5, 0, 0, 1,
            // 44.
            byte[] data = subsamples.data;
            data[0] = 0;
            data[1] = 1;
            data[2] = (byte) (clearHeaderSize >> 8 & 0xff);
            data[3] = (byte) (clearHeaderSize & 0xff);
            data[4] = (byte) (sampleSize >> 24 & 0xff);
            data[5] = (byte) (sampleSize >> 16 & 0xff);
            data[6] = (byte) (sampleSize >> 8 & 0xff);
            data[7] = (byte) (sampleSize & 0xff);
            output.writeData(subsamples, 8, 1);
            return ivSize + 9;
        }
        PacketBuffer encryptionData = fragment.encryptionData;
        int subsampleCount = encryptionData.readUnsignedShort();
        // Steps back so the copied block includes the count; each entry takes 6 bytes, so 3
        // entries make 20 bytes.
        encryptionData.skipBytes(-2);
        int subsampleDataLength = subsampleCount * 6 + 2;
        if (clearHeaderSize != 0) {
            // Add the clear header to the first subsample's clear byte count.
            subsamples.reset(subsampleDataLength);
            byte[] data = subsamples.data;
            encryptionData.readBytes(data, 0, subsampleDataLength);
            // For example, a first entry with 10 clear bytes and a clear header of 5 becomes 15.
            int clearDataSize = ((data[2] & 0xff) << 8 | data[3] & 0xff) + clearHeaderSize;
            data[2] = (byte) (clearDataSize >> 8 & 0xff);
            data[3] = (byte) (clearDataSize & 0xff);
        } else {
            subsamples = encryptionData;
        }
        output.writeData(subsamples, subsampleDataLength, 1);
        return ivSize + 1 + subsampleDataLength;
    }

    public final void resetState() {
        LoadingSpinner fragment = this.fragment;
        fragment.size = 0;
        fragment.offset = 0L;
        fragment.longOffsets = false;
        fragment.hasSubsamples = false;
        fragment.encrypted = false;
        fragment.encryption = null;
        this.sampleIndex = 0;
        this.startedMode = 0;
        this.pendingCount = 0;
        this.firstOutputIndex = 0;
        // With started false, getFlags reads requests again and currentEncryption returns null.
        this.started = false;
    }
}
