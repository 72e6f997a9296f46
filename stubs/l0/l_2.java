package l0;

/**
 * Stands in for the media engine's SubtitleParser: x parses one sample and hands each timed cue
 * group to the consumer; h parses it into a whole Subtitle; r tells how new cues replace old ones;
 * reset drops state kept between samples.
 */
public interface l_2 {
    void x(byte[] data, int offset, int length, k_2 outputOptions, n.h_2 output);

    d_2 h(byte[] data, int offset, int length);

    int r();

    void reset();
}
