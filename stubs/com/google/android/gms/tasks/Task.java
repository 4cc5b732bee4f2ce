// Stand-in for Google Play services' Task: an already finished task with a result or a failure.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;
    private final Exception failure;

    public Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** The result; a failure of type X is thrown as is, any other wrapped in a RuntimeException. */
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (failure == null) return result;
        if (type.isInstance(failure)) throw type.cast(failure);
        throw new RuntimeException(failure);
    }
}
