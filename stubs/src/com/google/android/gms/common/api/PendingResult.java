// Stand-in for Google Play services (needs the Play services app on a device): the answer of a call, handed to a
// callback. The stand-in calls answer at once, so the result is ready when it is made.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
