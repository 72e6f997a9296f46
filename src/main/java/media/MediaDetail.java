package media;

import java.util.ArrayList;
import java.util.List;

/** A video's detail as the player page shows it: its play sources (app.model.SourceEntry). */
public final class MediaDetail {
    public List sources = new ArrayList();
}
