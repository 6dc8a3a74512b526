/* Stand-in for Google Play services' Scope (play-services-base is not on this build's class path). */
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) { this.scopeUri = scopeUri; }

    public String getScopeUri() { return scopeUri; }
}
