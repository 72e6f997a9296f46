package loading;

/** The loader's answers to a load error. */
public final class Loader {
    // Keep loading: retry at once.
    public static final LoadErrorResult CONTINUE = new LoadErrorResult(true, 0L);

    private Loader() {
    }
}
