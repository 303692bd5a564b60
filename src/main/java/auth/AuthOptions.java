package auth;

import app.common.Options;

/**
 * Marker options type with no fields, so it carries no settings.
 */
public final class AuthOptions implements Options {
}
