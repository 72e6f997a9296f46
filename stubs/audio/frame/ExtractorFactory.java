package audio.frame;

import android.net.Uri;

import app.catalog.Extractor;

import java.util.Map;

/** Stand-in for the media engine's extractor factory: the container readers to try on a stream. */
public interface ExtractorFactory {
    Extractor[] createExtractors(Uri uri, Map responseHeaders);
}
