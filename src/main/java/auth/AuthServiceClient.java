/*
 * Binds to the Google Play services auth service through the GmsClient framework. The framework
 * calls back into these overrides for the start action, the interface descriptor and the extras to
 * send. When the service connects, createServiceInterface turns the returned binder into a usable
 * interface. The constructor only accepts null options.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AuthServiceClient extends GmsClient {
    /**
     * One empty Bundle created at construction and handed out for every service request.
     */
    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings settings, AuthProxyOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 16, settings, callbacks, listener);
        // Any non-null options object aborts construction with NoSuchMethodError, so callers must
        // pass null.
        if (options != null) {
            throw new NoSuchMethodError();
        }
        this.extras = new Bundle();
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return extras;
    }

    /**
     * Returns the local interface of the binder if present, otherwise a proxy for it.
     */
    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The descriptor here must match getServiceDescriptor, or a same-process stub would not be
        // found.
        IInterface existingInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // A same-process stub is used directly; any other binder, including a remote one, is
        // wrapped in AuthServiceProxy.
        if (existingInterface instanceof AuthServiceStub) {
            return existingInterface;
        }
        return new AuthServiceProxy(binder);
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings settings = getClientSettings();
        // Sign-in is required only when an account name is set and the scope set for AuthProxy.API
        // is non-empty.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(AuthProxy.API).isEmpty();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }
}
