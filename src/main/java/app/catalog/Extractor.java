package app.catalog;

import app.ui2.EventHandler;
import audio.frame.PositionInput;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

/**
 * Picked by kind: kind 2 extracts a file's name as a sort key (TvUtils breaks ties between cache
 * files of equal age with it). As a container extractor it is the base the media engine's format
 * readers extend: this class itself recognises no format.
 */
public class Extractor implements Function<File, String> {
    public final int kind;

    public Extractor(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(File file) {
        return file.getName();
    }

    public boolean sniff(PositionInput input) throws IOException {
        return false;
    }

    public void init(EventHandler output) {
    }

    /** The extractor doing the work; one that wraps another returns the wrapped one. */
    public Object unwrap() {
        return this;
    }

    public Object getDescriptor() {
        return getClass().getSimpleName();
    }
}
