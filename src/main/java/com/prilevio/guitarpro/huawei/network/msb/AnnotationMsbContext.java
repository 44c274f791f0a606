/*
 * Turns a status code and a request context into a message for the user. Four context constants
 * each select one of four unmodifiable maps keyed by AnnotationMsbStatus codes. The maps hold the
 * same eleven keys and differ only in the messages for 401, 403 and 404, so a rejected login and a
 * refused file read differently. APIStatusErrorString is the single lookup path, and it falls back
 * to "Unknown error" for any pair it cannot resolve.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnnotationMsbContext {

    /**
     * Source retention drops this marker at compile time, so it only documents which int
     * parameters take these context values; nothing checks them at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsbContext {}
    public static final int DEFAULT = 0;
    public static final int LOGIN = 1;
    public static final int OPEN_TAB = 2;
    public static final int GET_JSON = 3;

    /**
     * Built once when the class initializes. The unmodifiable wrapper makes any later put throw
     * UnsupportedOperationException, so callers cannot change the shared tables.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_DEFAULT;
    static
    {
        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(AnnotationMsbStatus.OK, "");
        aMap.put(AnnotationMsbStatus.BadRequest, "Bad request");
        aMap.put(AnnotationMsbStatus.Unauthorized, "Unauthorized");
        aMap.put(AnnotationMsbStatus.Forbidden, "Access forbidden");
        aMap.put(AnnotationMsbStatus.NotFound, "Not found");
        aMap.put(AnnotationMsbStatus.Gone, "Service gone");
        aMap.put(AnnotationMsbStatus.InternalServerError, "Internal server error");
        aMap.put(AnnotationMsbStatus.ServiceUnaivalable, "Service temporarily unavailable");
        aMap.put(AnnotationMsbStatus.NoData, "No data");
        aMap.put(AnnotationMsbStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        aMap.put(AnnotationMsbStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_DEFAULT = Collections.unmodifiableMap(aMap);
    }

    /**
     * Used for OPEN_TAB: its 401, 403 and 404 messages speak of the account connection, of
     * permission to open the file and of a missing file.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_OPEN_TAB;
    static {
        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(AnnotationMsbStatus.OK, "");
        aMap.put(AnnotationMsbStatus.BadRequest, "Bad request");
        aMap.put(AnnotationMsbStatus.Unauthorized, "You must be connected to your mySongBook account");
        aMap.put(AnnotationMsbStatus.Forbidden, "You are not (or no more) allowed to open this file");
        aMap.put(AnnotationMsbStatus.NotFound, "File not found");
        aMap.put(AnnotationMsbStatus.Gone, "Service gone");
        aMap.put(AnnotationMsbStatus.InternalServerError, "Internal server error");
        aMap.put(AnnotationMsbStatus.ServiceUnaivalable, "Service temporarily unavailable");
        aMap.put(AnnotationMsbStatus.NoData, "No data");
        aMap.put(AnnotationMsbStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        aMap.put(AnnotationMsbStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_OPEN_TAB = Collections.unmodifiableMap(aMap);
    }

    /**
     * Used for LOGIN: here a 401 means the email or password was rejected.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_LOGIN;
    static {
        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(AnnotationMsbStatus.OK, "");
        aMap.put(AnnotationMsbStatus.BadRequest, "Bad request");
        aMap.put(AnnotationMsbStatus.Unauthorized, "Invalid email or password");
        aMap.put(AnnotationMsbStatus.Forbidden, "Not allowed");
        aMap.put(AnnotationMsbStatus.NotFound, "Not found");
        aMap.put(AnnotationMsbStatus.Gone, "Service gone");
        aMap.put(AnnotationMsbStatus.InternalServerError, "Internal server error");
        aMap.put(AnnotationMsbStatus.ServiceUnaivalable, "Service temporarily unavailable");
        aMap.put(AnnotationMsbStatus.NoData, "No data");
        aMap.put(AnnotationMsbStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        aMap.put(AnnotationMsbStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_LOGIN = Collections.unmodifiableMap(aMap);
    }

    /**
     * Used for GET_JSON: it matches the default table except that 401 asks the user to connect and
     * 403 reads "Not allowed".
     */
    private static final Map<Integer, String> ERROR_CONTEXT_GET_JSON;
    static {
        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(AnnotationMsbStatus.OK, "");
        aMap.put(AnnotationMsbStatus.BadRequest, "Bad request");
        aMap.put(AnnotationMsbStatus.Unauthorized, "You must be connected to your mySongBook account");
        aMap.put(AnnotationMsbStatus.Forbidden, "Not allowed");
        aMap.put(AnnotationMsbStatus.NotFound, "Not found");
        aMap.put(AnnotationMsbStatus.Gone, "Service gone");
        aMap.put(AnnotationMsbStatus.InternalServerError, "Internal server error");
        aMap.put(AnnotationMsbStatus.ServiceUnaivalable, "Service temporarily unavailable");
        aMap.put(AnnotationMsbStatus.NoData, "No data");
        aMap.put(AnnotationMsbStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        aMap.put(AnnotationMsbStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_GET_JSON = Collections.unmodifiableMap(aMap);
    }

    /**
     * Picks the table by context, then looks up the status, boxed to an Integer key. A context
     * outside 0 to 3 leaves errorString null, and so does a status missing from the table. For
     * example, 401 with LOGIN gives "Invalid email or password", 401 with DEFAULT gives
     * "Unauthorized", and 502 with any context gives "Unknown error".
     */
    public static String APIStatusErrorString(@AnnotationMsbStatus.MsbStatus int status, @AnnotationMsbContext.MsbContext int context)
    {
        String errorString = null;
        if(context == DEFAULT) {
            errorString = ERROR_CONTEXT_DEFAULT.get(status);
        }
        else if(context == OPEN_TAB) {
            errorString = ERROR_CONTEXT_OPEN_TAB.get(status);
        }
        else if(context == LOGIN) {
            errorString = ERROR_CONTEXT_LOGIN.get(status);
        }
        else if(context == GET_JSON) {
            errorString = ERROR_CONTEXT_GET_JSON.get(status);
        }
        // Both failure cases end here, so the method never returns null.
        return(errorString == null ? "Unknown error" : errorString);
    }
}
