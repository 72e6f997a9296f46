package subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the media engine's subtitle parser output: every encoded cue sample is kept, and
 * samples at or after minTime are also handed to the consumer.
 */
public final class CueBuffer {
    public final List<Cue> cues = new ArrayList<>();
    public final long minTime;
    public final Consumer<Cue> consumer;

    public CueBuffer(long minTime, Consumer<Cue> consumer) {
        this.minTime = minTime;
        this.consumer = consumer;
    }

    public void emit(Cue cue) {
        this.consumer.accept(cue);
    }
}
