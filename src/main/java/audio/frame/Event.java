package audio.frame;

/** One event that an extractor reports to the EventHandler it was initialised with. */
public interface Event {
}
