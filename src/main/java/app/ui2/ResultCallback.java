package app.ui2;

import app.core.DecodeOutput;

/**
 * Receives results for a {@link ParseState}.
 */
public interface ResultCallback {

    /**
     * Called with a result for a {@link ParseState}.
     *
     * @param state A {@link ParseState}.
     * @param output The retrieved data.
     */
    void onResult(ParseState state, DecodeOutput output);

}
