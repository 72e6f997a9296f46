package n;

/**
 * Stand-in for the media engine's listener-set callback: told, per listener, that its gathered
 * events are ready to be flushed.
 */
public interface l_2 {
    void c(Object listener);
}
