/* Stand-in for Google Play services' OnFailureListener (not on this build's class path). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
