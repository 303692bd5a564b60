package auth;

import android.os.IInterface;

/** The auth service interface (descriptor com.google.android.gms.auth.api.internal.IAuthService) as seen by its clients. */
public interface AuthServiceStub extends IInterface {
}
