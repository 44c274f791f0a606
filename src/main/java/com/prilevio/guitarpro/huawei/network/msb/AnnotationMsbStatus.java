/*
 * Defines the status codes used across the client: the HTTP codes handled by name, NoData and
 * Unreachable, and Unknown for everything else. NoData and Unreachable are not HTTP codes, and
 * fromHTTPStatusHeader never produces them. fromHTTPStatusHeader narrows a raw HTTP status to this
 * set.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationMsbStatus {

    /**
     * Only prints the status to standard output; the instance keeps no state.
     */
    public AnnotationMsbStatus(int status)
    {
        System.out.println("Msb status :" + String.valueOf(status));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MsbStatus {}
    public static final int OK = 200;
    public static final int BadRequest = 400;
    public static final int Unauthorized = 401;
    public static final int Forbidden = 403;
    public static final int NotFound = 404;
    public static final int Gone = 410;
    public static final int InternalServerError = 500;
    public static final int ServiceUnaivalable = 503;
    public static final int NoData = 1000;
    public static final int Unreachable = 2000;
    public static final int Unknown = 0;

    /**
     * The eight listed codes come back unchanged. Any other value maps to Unknown (0): for example
     * 502, and also 1000 or 2000.
     */
    public static int fromHTTPStatusHeader(int HTTPStatusHeader)
    {
        int msbStatus;
        switch(HTTPStatusHeader) {
            case OK:
                msbStatus = OK;
                break;
            case BadRequest:
                msbStatus = BadRequest;
                break;
            case Unauthorized:
                msbStatus = Unauthorized;
                break;
            case Forbidden:
                msbStatus = Forbidden;
                break;
            case NotFound:
                msbStatus = NotFound;
                break;
            case Gone:
                msbStatus = Gone;
                break;
            case InternalServerError:
                msbStatus = InternalServerError;
                break;
            case ServiceUnaivalable:
                msbStatus = ServiceUnaivalable;
                break;
            default:
                msbStatus = Unknown;
        }
        return(msbStatus);
    }
}
