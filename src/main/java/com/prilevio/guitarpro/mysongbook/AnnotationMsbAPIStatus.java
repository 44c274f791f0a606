/*
 * Defines integer status codes for mySongBook API results, plus a source-only IntDef annotation
 * that lets lint restrict parameters to them. fromHTTPStatusHeader maps an HTTP response code onto
 * these constants. The HTTP-derived codes equal their HTTP numbers. NoData (1000) and Unreachable
 * (2000) lie outside the HTTP range, so they cannot collide with a mapped code. Any HTTP code
 * without a case becomes Unknown (0).
 */
package com.prilevio.guitarpro.mysongbook;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;

public class AnnotationMsbAPIStatus {

    /**
     * With SOURCE retention the annotation is only a lint check; an int outside this list still
     * compiles and runs.
     */
    @IntDef({OK, BadRequest, Unauthorized, Forbidden, NotFound, Gone, InternalServerError, ServiceUnavailable, NoData, Unreachable, Unknown})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsbStatus {
    }


    /**
     * 2xx - Success
     */
    public static final int OK = 200;

    /**
     * 4xx - Client Error
     */
    public static final int BadRequest = 400;
    public static final int Unauthorized = 401;
    public static final int Forbidden = 403;
    public static final int NotFound = 404;
    public static final int Gone = 410;

    /**
     * Error 5xx - Server Error
     */
    public static final int InternalServerError = 500;
    public static final int ServiceUnavailable = 503;

    public static final int NoData = 1000;

    public static final int Unreachable = 2000;

    public static final int Unknown = 0;

    /**
     * Builds no state and only prints the status; the class is otherwise used through its static
     * members.
     */
    public AnnotationMsbAPIStatus(int status) {
        System.out.println("Msb status :" + status);
    }

    @MsbStatus
    public static int fromHTTPStatusHeader(int HTTPStatus) {
        // Only eight HTTP codes are recognised; for example 201 or 302 falls through to Unknown.
        switch (HTTPStatus){
            case HttpURLConnection.HTTP_OK:
                return OK;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                return BadRequest;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return Unauthorized;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return Forbidden;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return NotFound;
            case HttpURLConnection.HTTP_GONE:
                return Gone;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return InternalServerError;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return ServiceUnavailable;
        }

        return Unknown;
    }
}
