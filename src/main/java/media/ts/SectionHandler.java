package media.ts;

import audio.frame.MediaSource;
import media.util.SectionPayload;

/**
 * Reads the payloads of one elementary stream of a transport stream, once the program map table
 * (TableSectionHandler) has started it with the stream's timing, output and track ids.
 */
public interface SectionHandler {
    void onPayloadStarted(SectionPayload payload, MediaSource output, PayloadContext context);
}
