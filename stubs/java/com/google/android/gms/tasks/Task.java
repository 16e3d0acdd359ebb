// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks; the
// stand-ins of Play services, Play review and Firebase return it). The stand-ins' work is done when
// they return, so every Task here is already complete (see Tasks.forResult); a listener added with
// addOnCompleteListener runs at once, on the caller's thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task. */
    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
