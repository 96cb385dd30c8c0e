// Stand-in for Google Play services tasks (needs the Play services app on a device): the outcome of work done on
// another thread.
package com.google.android.gms.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Task<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private volatile Exception exception;

    Task() {
    }

    void complete(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        done.countDown();
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit);
    }

    Exception getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return done.getCount() == 0 && exception == null;
    }

    public T getResult() {
        if (done.getCount() != 0) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }
}
