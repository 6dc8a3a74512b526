/* Stand-in for Google Play services' OnCompleteListener (not on this build's class path). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
