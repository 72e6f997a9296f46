package loading;

/** A unit of work a loader runs, reported to its FocusChangeListener callbacks. */
public interface Loadable {
}
