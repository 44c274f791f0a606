package com.prilevio.guitarpro.data;

/**
 * Outcome of a data request: Success with its data, Error with a message and a status code, or
 * Loading while the request runs. Observers tell them apart with instanceof.
 */
public abstract class Result<T> {

    private Result() {
    }

    public static final class Success<T> extends Result<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * The status code is 0 unless given; MsbStorageService passes AnnotationServiceStatus values,
     * where 2 means the service is gone for good.
     */
    public static final class Error<T> extends Result<T> {
        private final String error;
        private final int statusCode;

        public Error(String error) {
            this(error, 0);
        }

        public Error(String error, int statusCode) {
            this.error = error;
            this.statusCode = statusCode;
        }

        public String getError() {
            return error;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public static final class Loading<T> extends Result<T> {
        private final T data;

        public Loading(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
