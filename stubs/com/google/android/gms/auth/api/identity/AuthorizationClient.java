/*
 * Stand-in for Google Play services' AuthorizationClient (play-services-auth is not on this
 * build's class path). There are no Google Play services here: every authorization fails.
 */
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.tasks.Task;

public final class AuthorizationClient {
    AuthorizationClient() {}

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        return Task.forException(new IllegalStateException("Google Play services are not available"));
    }
}
