/*
 * Decodes metadata buffers, chosen by kind. Kind 0 reads a section table and walks its application
 * loop. It collects a ControlEntry for each application whose descriptors give both a URL base and
 * a path. It returns null when the first byte is not 116 or no entry is found. Any other kind
 * reads one labelled record with readMetadata and wraps it alone in the result.
 */
package app.subtitle;

import app.core.DecodeResult;
import app.core.MetadataWriter;

import app.playback.model.SizedHolder;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import util.PacketBuffer;

import ui.ViewUtils;

import audio.frame.BitReader;

import app.event.ParseState;

public final class TrackBoxParser extends ViewUtils {
    public final int kind;

    public TrackBoxParser(int kind) {
        super();
        this.kind = kind;
    }

    // ViewUtils asks every decoder for the image type of a cue. Metadata records never produce
    // image cues, so none of them has one (0).
    @Override
    public int getImageType(app.model.Cue cue) {
        return 0;
    }

    /**
     * Reads two strings and two longs, then copies every byte left between the buffer's position
     * and limit as the payload. getClass on each string throws NullPointerException if readString
     * returned null.
     */
    public static ParseState readMetadata(PacketBuffer buffer) {
        String label = buffer.readString();
        label.getClass();
        String value = buffer.readString();
        value.getClass();
        long firstNumber = buffer.readLong();
        long secondNumber = buffer.readLong();
        byte[] data = buffer.data;
        return new ParseState(label, value, firstNumber, secondNumber, Arrays.copyOfRange(data, buffer.position, buffer.limit));
    }

    @Override
    public final DecodeResult decodeBuffer(SizedHolder holder, ByteBuffer byteBuffer) {
        DecodeResult decodeResult = null;
        switch (this.kind) {
            case 0:
                // 116 marks an application information table section
                if (byteBuffer.get() == 116) {
                    byte[] array = byteBuffer.array();
                    int limit = byteBuffer.limit();
                    // Positions are read in bytes but set in bits, hence the multiplications by 8
                    // when jumping to an end.
                    BitReader bitReader = new BitReader(array, limit);
                    bitReader.skipBits(12);
                    int sectionLength = bitReader.readBits(12);
                    // The loop stops four bytes before where the section length says the section
                    // ends. Example: a length of 40 read at byte 3 puts the end at byte 39.
                    int sectionEnd = (bitReader.getBytePosition() + sectionLength) - 4;
                    bitReader.skipBits(44);
                    // Fixed header fields are skipped first. Then a 12-bit length gives the number
                    // of descriptor bytes to skip, and 16 more bits are skipped before the
                    // application loop.
                    bitReader.skipBytes(bitReader.readBits(12));
                    bitReader.skipBits(16);
                    ArrayList entries = new ArrayList();
                    while (bitReader.getBytePosition() < sectionEnd) {
                        bitReader.skipBits(48);
                        int controlCode = bitReader.readBits(8);
                        bitReader.skipBits(4);
                        int loopLength = bitReader.readBits(12);
                        // Each application carries its control code and a descriptor loop whose
                        // length is given in bytes.
                        int loopEnd = bitReader.getBytePosition() + loopLength;
                        String urlBase = null;
                        String urlPath = null;
                        while (bitReader.getBytePosition() < loopEnd) {
                            int tag = bitReader.readBits(8);
                            int length = bitReader.readBits(8);
                            int end = bitReader.getBytePosition() + length;
                            if (tag == 2) {
                                int protocol = bitReader.readBits(16);
                                bitReader.skipBits(8);
                                // Only protocol 3 yields a base URL. The extension strings after
                                // each base are skipped, and a later base replaces an earlier one.
                                if (protocol == 3) {
                                    while (bitReader.getBytePosition() < end) {
                                        int baseLength = bitReader.readBits(8);
                                        Charset charset = StandardCharsets.US_ASCII;
                                        byte[] baseBytes = new byte[baseLength];
                                        bitReader.readBytes(baseBytes, baseLength);
                                        urlBase = new String(baseBytes, charset);
                                        int extensionCount = bitReader.readBits(8);
                                        for (int n = 0; n < extensionCount; n++) {
                                            bitReader.skipBytes(bitReader.readBits(8));
                                        }
                                    }
                                }
                            } else if (tag == 21) {
                                Charset charset2 = StandardCharsets.US_ASCII;
                                byte[] pathBytes = new byte[length];
                                bitReader.readBytes(pathBytes, length);
                                urlPath = new String(pathBytes, charset2);
                            }
                            // Jumping to the descriptor end skips whatever the branch left unread,
                            // including the whole body of an unknown tag.
                            bitReader.setPosition(end * 8);
                        }
                        bitReader.setPosition(loopEnd * 8);
                        // An entry needs both parts from the same application, because base and
                        // path reset for each one. Example: base "x/" and path "y" give "x/y".
                        if (!(urlBase == null || urlPath == null)) {
                            entries.add(new ControlEntry(urlBase.concat(urlPath), controlCode));
                        }
                    }
                    if (!entries.isEmpty()) {
                        decodeResult = new DecodeResult(entries);
                    }
                }
                return decodeResult;
            default:
                // Exactly one record is decoded from each buffer.
                return new DecodeResult(new MetadataWriter[] {readMetadata(new PacketBuffer(byteBuffer.array(), byteBuffer.limit()))});
        }
    }
}
