/* Stand-in for Google Play services' OnSuccessListener (not on this build's class path). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
