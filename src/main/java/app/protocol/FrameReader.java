/*
 * Holds per-frame reading state over a DataSink: a header buffer sized by Defaults.headerBytes, a
 * 4-byte length buffer, and opcode, flag and length fields.
 */
package app.protocol;

import audio.frame.DataSink;
import util.PacketBuffer;
import constants.Defaults;

public final class FrameReader extends BaseDecoder {
    public int expectedLength;
    public final PacketBuffer headerBuffer;
    public boolean headerRead;
    public final PacketBuffer lengthBuffer;
    public boolean finalFrame;
    public int opcode;

    public FrameReader(DataSink dataSink) {
        super(dataSink);
        this.headerBuffer = new PacketBuffer(Defaults.headerBytes);
        this.lengthBuffer = new PacketBuffer(4);
    }
}
