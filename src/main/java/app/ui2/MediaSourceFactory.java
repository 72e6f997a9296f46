/*
 * A builder-style factory. Its setters and build return a MediaSourceFactory, so calls can be
 * chained, and createSource turns a ContentKey into a ParseState.
 */
package app.ui2;

import app.core.ContentKey;

import app.ui.RetryPolicy;

public interface MediaSourceFactory {

    MediaSourceFactory setEnabled(boolean enabled);

    MediaSourceFactory build();

    ParseState createSource(ContentKey key);

    MediaSourceFactory setLoader(RetryPolicy policy);
}
