package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import app.client.ClientCallbacks;
import app.common.ApiOptions;
import app.common.Scopes;
import app.service.ClientSettings;
import app.service.ServiceClient;

public final class AuthServiceClient extends ServiceClient {
    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings settings, ApiOptions options, ClientCallbacks.ConnectionCallbacks callbacks, ClientCallbacks.OnConnectionFailedListener listener) {
        super(context, looper, 16, settings, callbacks, listener);
        // Any non-null options abort construction with NoSuchMethodError, so callers must pass
        // null.
        if (options != null) {
            throw new NoSuchMethodError();
        }
        // Extras start empty, and every call returns this same Bundle.
        this.extras = new Bundle();
    }

    @Override
    protected final Bundle getExtras() {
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
        // Must use the same descriptor that getServiceDescriptor returns. A local stub from this
        // process is reused; any other binder gets a proxy.
        IInterface existingInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (existingInterface instanceof AuthServiceStub) {
            return (AuthServiceStub) existingInterface;
        }
        return new AuthServiceProxy(binder);
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings settings = getClientSettings();
        // Sign-in is required only when an account name is set and the scope set for Scopes.BASIC
        // is non-empty.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getScopes(Scopes.BASIC).isEmpty();
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor queried in createServiceInterface.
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
