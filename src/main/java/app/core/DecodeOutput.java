package app.core;

/** What a media source reports once it is prepared (its timeline), handed to a ResultCallback. */
public interface DecodeOutput {
}
