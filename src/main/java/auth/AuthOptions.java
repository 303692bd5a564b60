/*
 * Options type with no fields, marking the API's options as optional.
 */
package auth;

import com.google.android.gms.common.api.Api;

public final class AuthOptions implements Api.ApiOptions.Optional {
}
