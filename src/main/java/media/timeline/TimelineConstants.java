/*
 * Holds one ProtoFieldHandler built with mode 1, a static constant shared by every implementer.
 */
package media.timeline;

import media.ProtoFieldHandler;

public interface TimelineConstants {

    ProtoFieldHandler defaultParser = new ProtoFieldHandler(1);
}
