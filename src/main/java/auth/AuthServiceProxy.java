package auth;

import android.os.IBinder;

/** Talks to an auth service in another process through its binder. */
public class AuthServiceProxy extends BinderHolder implements AuthServiceStub {
    AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
