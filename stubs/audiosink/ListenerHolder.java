package audiosink;

/** Stand-in for the media engine's audio sink listener that hears of the stream's events. */
public interface ListenerHolder {
    void onEvent(int event);
}
