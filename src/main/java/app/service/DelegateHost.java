package app.service;

import android.os.IBinder;
import android.os.IInterface;

/** Holds the callback type that a ServiceClient hands its service hooks to. */
public final class DelegateHost {
  private DelegateHost() {
  }

  public interface Delegate<T extends IInterface> {
    void dispatch(int state, T service);

    String getServiceName();

    T asInterface(IBinder binder);

    String getDescriptor();
  }
}
