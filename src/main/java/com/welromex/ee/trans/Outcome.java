package com.welromex.ee.trans;

/**
 * The outcome of a task run on another thread: either its result or the exception it failed with.
 *
 * @param <T> the type of the result
 */
public class Outcome<T> {

    private final T result;
    private final Throwable exception;

    public Outcome(T result) {
        this.result = result;
        this.exception = null;
    }

    public Outcome(Throwable exception) {
        this.result = null;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
