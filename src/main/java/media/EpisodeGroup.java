package media;

import java.util.ArrayList;
import java.util.List;

/** A named group of episodes, such as one season or one source's list. */
public final class EpisodeGroup {
    public String title = "";
    public String subtitle = "";
    public List episodes = new ArrayList();
}
