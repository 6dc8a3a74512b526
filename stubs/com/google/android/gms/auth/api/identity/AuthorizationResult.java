/* Stand-in for Google Play services' AuthorizationResult (play-services-auth is not on this build's class path). */
package com.google.android.gms.auth.api.identity;

public final class AuthorizationResult {
    private final String accessToken;

    public AuthorizationResult(String accessToken) { this.accessToken = accessToken; }

    public String getAccessToken() { return accessToken; }
}
