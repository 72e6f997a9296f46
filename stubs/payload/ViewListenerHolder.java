package payload;

import audio.frame.MediaSource;
import common.ActionRunnable;
import util.PacketBuffer;

/** Stand-in for the media engine's section payload reader of a transport stream. */
public interface ViewListenerHolder {
    void initTrack(ActionRunnable timestampAdjuster, MediaSource output, BackKeyHandler idGenerator);

    void queueSample(PacketBuffer sectionData);
}
