/* Stand-in for Google Play services' AuthorizationRequest (play-services-auth is not on this build's class path). */
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class AuthorizationRequest {
    private final List<Scope> scopes;

    private AuthorizationRequest(List<Scope> scopes) { this.scopes = scopes; }

    public List<Scope> getRequestedScopes() { return scopes; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();

        public Builder setRequestedScopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthorizationRequest build() { return new AuthorizationRequest(scopes); }
    }
}
