// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    /** A task already completed successfully with this result. */
    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
                listener.onComplete(this);
                return this;
            }
        };
    }
}
