package processing;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/** Stand-in for the media engine's speed and pitch processor, last in the sink's chain. */
public final class ProcessorConfig extends AudioProcessor {
    public float tempoScale;
    public float pitchScale;
    public ParamValue tempoParam;
    public ParamValue pitchParam;
    public ParamValue rateParam;
    public ParamValue volumeParam;
    public ByteBuffer inputBuffer;
    public ShortBuffer shortBuffer;
    public ByteBuffer outputBuffer;
    public int sampleRate;
}
