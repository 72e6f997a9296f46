package render;

import util.Source;

/**
 * Stand-in for the media engine's renderer built over one source (app.ui.MediaHelper's default
 * apply kind): it only keeps the source it renders.
 */
public final class Renderer {
    public final Source source;

    public Renderer(Source source) {
        this.source = source;
    }
}
