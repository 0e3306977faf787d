// Stand-in for Play services' Tasks: completed tasks.
package com.google.android.gms.tasks;

/**
 * Tasks.forResult and forException here wrap the value or error in this plain Done class.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            // A failed task throws a plain RuntimeException here, whereas Play services wraps the
            // cause in a RuntimeExecutionException.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            if (exception != null && exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            return getResult();
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            // The listener runs at once on the calling thread here; Play services posts it to the
            // main thread instead.
            if (exception == null) listener.onSuccess(result);
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) listener.onFailure(exception);
            return this;
        }
    }
}
