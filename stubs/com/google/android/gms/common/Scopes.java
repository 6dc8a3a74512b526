/* Stand-in for Google Play services' Scopes (play-services-base is not on this build's class path). */
package com.google.android.gms.common;

public final class Scopes {
    public static final String EMAIL = "email";

    private Scopes() {}
}
