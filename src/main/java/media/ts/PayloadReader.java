package media.ts;

import util.PacketBuffer;

/**
 * A reader of whole table sections (such as the program map table): it is started like a stream
 * handler and then handed each complete section.
 */
public interface PayloadReader extends SectionHandler {
    void parseSection(PacketBuffer buffer);
}
