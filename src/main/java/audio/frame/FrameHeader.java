/*
 * Decodes one 32-bit MPEG audio frame header word into public fields: version, layer, sample rate,
 * bitrate, samples per frame, frame length in bytes and channel count. parseHeader checks each
 * header field in turn and writes the fields only once every check has passed, so a rejected word
 * leaves the earlier values in place. The layer, sample-rate and bitrate values come from lookup
 * tables in DanmakuParseResult, indexed by the raw field values.
 */
package audio.frame;

import app.image.DanmakuParseResult;
import java.io.Serializable;

public final class FrameHeader {
    public int version;
    public Serializable layer;
    public int sampleRate;
    public int bitrate;
    public int samplesPerFrame;
    /**
     * Frame length in bytes, padding included, derived from the bitrate and the already adjusted
     * sampleRate.
     */
    public int frameSize;
    public int channelCount;

    // Decodes a 32-bit frame header word; returns false when the sync bits or a field are invalid.
    public boolean parseHeader(int header)
    {

        // The mask keeps the top eleven bits, and -2097152 has exactly those bits set, so all
        // eleven frame-sync bits must be 1.
        if ((header & ~0x1fffff) == -2097152) {

            // Version field from bits 19-20: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5, and the
            // reserved value 1 is refused.
            int ver=header >>> 19 & 0x3;

            if((ver!=1))
            {

                // Layer field from bits 17-18, with 3 for Layer I, 2 for Layer II and 1 for Layer
                // III; 0 is reserved, and the table index 3-lay counts from Layer I.
                int lay=header >>> 17 & 0x3;

                if(lay!=0)
                {
                    int bitrateIdx=(header >>>12 & 0xF);

                    // Indexes 0 and 15 are refused, so the later bitrateIdx-1 lookups only use
                    // positions 0 to 13.
                    if((bitrateIdx!=0)&&(bitrateIdx!=0xF))
                    {
                        int sampleIdx=(header >>> 10 & 0x3);

                        if(sampleIdx!=3) {

                            version = ver;
                            layer = DanmakuParseResult.LAYER_VALUES[3-lay];
                            sampleRate = DanmakuParseResult.SAMPLE_RATES[sampleIdx];
                            // The sample-rate table holds MPEG-1 rates: MPEG-2 halves them and
                            // MPEG-2.5 quarters them, and this must happen before the frame-size
                            // formulas divide by sampleRate.
                            if (ver == 2) {
                                sampleRate/=2;
                            }
                            else if (ver == 0) {
                                sampleRate/=4;
                            }

                            int padding = (header >>> 9 & 0x1);
                            // lay is 1 to 3 here because 0 was already refused, so the default
                            // branch is not reached.
                            switch (lay)
                            {
                                default:
                                    throw new IllegalArgumentException();
                                case 1:
                                    // Layer III frames carry 1152 samples in MPEG-1 but 576 in
                                    // MPEG-2 and MPEG-2.5.
                                    samplesPerFrame = ver == 3 ? 1152 : 576;
                                    break;
                                case 2:
                                    samplesPerFrame = 1152;
                                    break;
                                case 3:
                                    samplesPerFrame = 384;
                            }

                            int slots;

                            if(lay==3)
                            {
                                int layerOneRate;
                                if(ver==3)
                                {
                                    layerOneRate=DanmakuParseResult.BITRATES_V1_L1[(bitrateIdx-1)];
                                }
                                else
                                {
                                    layerOneRate=DanmakuParseResult.BITRATES_V2_L1[(bitrateIdx-1)];
                                }

                                bitrate= layerOneRate;
                                slots=12* layerOneRate /sampleRate +padding;
                                frameSize =4*slots;
                            }
                            else
                            {
                                switch (ver)
                                {
                                    default:
                                        int coefficient;
                                        bitrate=DanmakuParseResult.BITRATES_V2_L2_L3[bitrateIdx-1];
                                        if(lay==1)
                                        {
                                            coefficient=72;
                                        }
                                        else
                                        {
                                            coefficient=144;
                                        }

                                        // The coefficient is 72 for Layer III outside MPEG-1
                                        // because those frames hold half as many samples; with
                                        // 64000 at 22050 Hz, 72*64000/22050 = 208 by integer
                                        // division, plus padding.
                                        frameSize =( coefficient * bitrate /sampleRate +padding);
                                        break;
                                    case 3:
                                        int versionOneRate;
                                        if(lay==2)
                                        {
                                            versionOneRate= DanmakuParseResult.BITRATES_V1_L2[(bitrateIdx-1)];
                                        }
                                        else
                                        {
                                            versionOneRate=DanmakuParseResult.BITRATES_V1_L3[(bitrateIdx-1)];
                                        }

                                        bitrate= versionOneRate;
                                        // With 128000 at 44100 Hz, 144*128000/44100 = 417 bytes by
                                        // integer division, or 418 with padding.
                                        frameSize =(144* bitrate /sampleRate +padding);
                                }
                            }

                            // Channel mode sits in bits 6-7, and only mode 3 (single channel)
                            // gives one channel.
                            channelCount = ((header >> 6 & 0x3) != 3)? 2 : 1;
                            return true;
                        }

                    }
                }
            }
        }

        return false;
    }

}
