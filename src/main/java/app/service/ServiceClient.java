package app.service;

import android.os.IBinder;
import android.os.IInterface;

import t5.DelegateHost.Delegate;

/** Client whose service callbacks are answered by a delegate. */
public class ServiceClient<T extends IInterface> extends BaseServiceClient<T> {
  /**
   * Must be set before any callback or lookup below, since every override dereferences it.
   */
  private Delegate<T> delegate;

  @Override
  protected void deliver(int updateType, T updateValue) {
    delegate.dispatch(updateType, updateValue);
  }

  @Override
  protected String getServiceName() {
    return delegate.getServiceName();
  }

  @Override
  protected T asInterface(IBinder binder) {
    return delegate.asInterface(binder);
  }

  public Delegate<T> getDelegate() {
    return delegate;
  }

  @Override
  protected String getDescriptor() {
    return delegate.getDescriptor();
  }

  /**
   * Passes null or zero for every base constructor argument.
   */
  protected ServiceClient() {
    super(null, null, 0, null, null, null);
  }
}
