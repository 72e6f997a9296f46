package app.ui2;

/**
 * Something released through another object; MediaHelper kind 3 only checks that the delegate is
 * there.
 */
public final class ReleaseTarget {
    public final Object delegate;

    public ReleaseTarget(Object delegate) {
        this.delegate = delegate;
    }
}
