package app.image;

/** Receives the result of a module load on the main thread, while its view is still attached. */
public interface LoadErrorListener {
    void onResult(Object result);
}
