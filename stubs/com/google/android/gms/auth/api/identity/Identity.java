/* Stand-in for Google Play services' Identity (play-services-auth is not on this build's class path). */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Context;

public final class Identity {
    private Identity() {}

    public static AuthorizationClient getAuthorizationClient(Activity activity) { return new AuthorizationClient(); }

    public static AuthorizationClient getAuthorizationClient(Context context) { return new AuthorizationClient(); }
}
