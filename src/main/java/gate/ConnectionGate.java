package gate;

/**
 * Whether loads may complete: a load that finishes while the gate is closed is reported as an
 * error instead (ProtoFieldHandler's LoadTask role). Read and written under LOCK.
 */
public final class ConnectionGate {
    public static final Object LOCK = new Object();
    public static boolean ready = true;

    private ConnectionGate() {
    }
}
