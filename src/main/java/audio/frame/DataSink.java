package audio.frame;

import app.core.CodecFormat;
import util.PacketBuffer;

/**
 * Where an extractor writes one track: its format first, then sample bytes, then the metadata that
 * closes each sample.
 */
public interface DataSink {
    void setFormat(CodecFormat format);

    /** Appends length bytes read from data. */
    void writeSample(int length, PacketBuffer data);

    /** Appends length bytes read from data as the given part of the sample (1: encryption data). */
    void writeData(PacketBuffer data, int length, int sampleDataPart);

    /**
     * Closes the sample whose size bytes end offset bytes before the last byte written. A null key
     * marks a clear sample.
     */
    void commitSample(long timeUs, int flags, int size, int offset, byte[] encryptionKey);
}
