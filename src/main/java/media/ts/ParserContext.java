package media.ts;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

import app.player.DanmakuParseResult;
import audio.frame.MediaSource;
import media.util.SectionPayload;

/**
 * State of one transport stream parse that its program table readers share: the handler for each
 * PID, the ids already seen, the factory that makes stream handlers, the timing payloads, the
 * output, and how many program tables are still awaited. mode 1 reads one program, 2 an HLS
 * stream (one track per type), others every program.
 */
public final class ParserContext {
    public final SparseArray<SectionHandler> handlers = new SparseArray<>();
    public final SparseBooleanArray trackedPids = new SparseBooleanArray();
    public final SparseBooleanArray seenPids = new SparseBooleanArray();
    public final List<SectionPayload> payloads = new ArrayList<>();
    public final DanmakuParseResult factory;
    public final MediaSource output;
    public final int mode;
    public int pendingCount;
    public int pcrPid;
    public SectionHandler sharedHandler;
    public boolean done;

    public ParserContext(int mode, DanmakuParseResult factory, MediaSource output, SectionPayload payload) {
        this.mode = mode;
        this.factory = factory;
        this.output = output;
        this.payloads.add(payload);
    }
}
