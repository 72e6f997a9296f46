/*
 * Exposes a settable IBinder field as an IInterface through asBinder.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
