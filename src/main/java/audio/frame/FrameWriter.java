package audio.frame;

import util.PacketBuffer;

/**
 * Copies closed-caption data (CEA-608/708 cc_data) out of video samples to the caption tracks.
 */
public final class FrameWriter {
    /** The time value that means no time is known. */
    public static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Reads SEI messages and writes the caption data of each ATSC A/53 or DVB user-data message
     * (country 181, provider 49 "GA94" or 47, type 3) to every output.
     */
    public static void writeFrame(long timeUs, PacketBuffer seiBuffer, DataSink[] outputs) {
        while (seiBuffer.bytesLeft() > 1) {
            int payloadType = readSeiValue(seiBuffer);
            int payloadSize = readSeiValue(seiBuffer);
            int nextPosition = seiBuffer.position + payloadSize;
            if (payloadSize == -1 || payloadSize > seiBuffer.bytesLeft()) {
                // A cut or malformed message: skip what is left.
                nextPosition = seiBuffer.position + seiBuffer.bytesLeft();
            } else if (payloadType == 4 && payloadSize >= 8) {
                int countryCode = seiBuffer.readUnsignedByte();
                int providerCode = seiBuffer.readUnsignedShort();
                int userIdentifier = providerCode == 49 ? seiBuffer.readInt() : 0;
                int userDataTypeCode = seiBuffer.readUnsignedByte();
                if (providerCode == 47) {
                    seiBuffer.skipBytes(1);
                }
                boolean isCaption = countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataTypeCode == 3;
                if (providerCode == 49) {
                    isCaption &= userIdentifier == 0x47413934;
                }
                if (isCaption) {
                    writeFrameDirect(timeUs, seiBuffer, outputs);
                }
            }
            seiBuffer.setPosition(nextPosition);
        }
    }

    /**
     * Writes one cc_data block (flags and count byte, em_data byte, then three bytes per caption)
     * as a key-frame sample to every output, unless process_cc_data_flag is clear.
     */
    public static void writeFrameDirect(long timeUs, PacketBuffer ccDataBuffer, DataSink[] outputs) {
        int firstByte = ccDataBuffer.readUnsignedByte();
        if ((firstByte & 0x40) == 0) {
            return;
        }
        ccDataBuffer.skipBytes(1);
        int sampleLength = (firstByte & 0x1F) * 3;
        int sampleStart = ccDataBuffer.position;
        for (DataSink output : outputs) {
            ccDataBuffer.setPosition(sampleStart);
            output.writeSample(sampleLength, ccDataBuffer);
            if (timeUs != TIME_UNSET) {
                output.commitSample(timeUs, 1, sampleLength, 0, null);
            }
        }
    }

    /** An SEI value: a run of 255 bytes summed with the first byte below 255; -1 when cut off. */
    private static int readSeiValue(PacketBuffer buffer) {
        int value = 0;
        int b;
        do {
            if (buffer.bytesLeft() == 0) {
                return -1;
            }
            b = buffer.readUnsignedByte();
            value += b;
        } while (b == 255);
        return value;
    }
}
