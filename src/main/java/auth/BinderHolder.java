/*
 * Wraps an IBinder so it can be used as an IInterface; asBinder returns the binder supplied at
 * construction.
 */
package auth;

import android.os.IBinder;
import android.os.IInterface;

public class BinderHolder implements IInterface {
    private final IBinder binder;

    protected BinderHolder(IBinder binder, String interfaceDescriptor) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
