package functions;

/**
 * Stand-in for the functional-library's one-argument function.
 */
public interface Transform {
    Object apply(Object input);
}
