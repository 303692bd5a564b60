/*
 * Connects to a bound service through GmsClient while handing each service-specific hook to the
 * delegate given in the constructor: the action name, the descriptor, turning an IBinder into T,
 * and the connected callback. The delegate must be non-null before any hook runs, since none of
 * the hooks check it.
 */
package app.service;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import app.service.DelegateHost.Delegate;

/** Client whose service callbacks are answered by a delegate. */
public class ServiceClient<T extends IInterface> extends GmsClient<T> {
  private Delegate<T> delegate;

  @Override
  protected void onConnectedLocked(T service) {
    // Passes CONNECT_STATE_CONNECTED and the connected service object to the delegate.
    delegate.dispatch(CONNECT_STATE_CONNECTED, service);
  }

  @Override
  protected String getStartServiceAction() {
    return delegate.getServiceName();
  }

  @Override
  protected T createServiceInterface(IBinder binder) {
    // Turns the raw binder into T; GmsClient calls it once the service connection is made.
    return delegate.asInterface(binder);
  }

  public Delegate<T> getDelegate() {
    return delegate;
  }

  @Override
  protected String getServiceDescriptor() {
    return delegate.getDescriptor();
  }

  /**
   * The delegate given here answers every hook below.
   */
  protected ServiceClient(Context context, Looper looper, int apiId, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener listener, Delegate<T> delegate) {
    super(context, looper, apiId, settings, callbacks, listener);
    this.delegate = delegate;
  }
}
