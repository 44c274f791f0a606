/*
 * Turns an API status code and the context of the request into a user-facing error message. Four
 * unmodifiable maps are each built once in a static initializer, and each is keyed by every status
 * constant. APIStatusErrorString picks one map by context and looks up the status. DEFAULT and
 * GET_SERVICE_STATUS share the default map. An unmatched context or status yields "Unknown error".
 */
package com.prilevio.guitarpro.mysongbook;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnnotationMsbContext {

    /**
     * These values only choose which message table APIStatusErrorString reads; each one is an
     * index, not an HTTP code.
     */
    @IntDef({DEFAULT, LOGIN, OPEN_TAB, GET_JSON, GET_SERVICE_STATUS })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsbContext {
    }

    public static final int DEFAULT = 0;
    public static final int LOGIN = 1;
    public static final int OPEN_TAB = 2;
    public static final int GET_JSON = 3;
    public static final int GET_SERVICE_STATUS = 4;

    /**
     * OK maps to an empty string, so looking up a success status returns "" rather than the
     * "Unknown error" fallback.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_DEFAULT;
    static {
        Map<Integer, String> defaultMap = new HashMap<>();

        defaultMap.put(AnnotationMsbAPIStatus.OK, "");
        defaultMap.put(AnnotationMsbAPIStatus.BadRequest, "Bad request");
        defaultMap.put(AnnotationMsbAPIStatus.Unauthorized, "Unauthorized");
        defaultMap.put(AnnotationMsbAPIStatus.Forbidden, "Access forbidden");
        defaultMap.put(AnnotationMsbAPIStatus.NotFound, "Not found");
        defaultMap.put(AnnotationMsbAPIStatus.Gone, "The mySongBook adventure is over, the service is definitely unavailable.");
        defaultMap.put(AnnotationMsbAPIStatus.InternalServerError, "Internal server error");
        defaultMap.put(AnnotationMsbAPIStatus.ServiceUnavailable, "Service temporarily unavailable");
        defaultMap.put(AnnotationMsbAPIStatus.NoData, "No data");
        defaultMap.put(AnnotationMsbAPIStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        defaultMap.put(AnnotationMsbAPIStatus.Unknown, "Unknown error");
        // The static table is exposed only as an unmodifiable view of the local map, so lookups
        // cannot alter it.
        ERROR_CONTEXT_DEFAULT = Collections.unmodifiableMap(defaultMap);
    }

    /**
     * Differs from the default table only for Unauthorized, Forbidden and NotFound, which are
     * worded for opening a single file.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_OPEN_TAB;
    static {
        Map<Integer, String> openTabMap = new HashMap<>();
        openTabMap.put(AnnotationMsbAPIStatus.OK, "");
        openTabMap.put(AnnotationMsbAPIStatus.BadRequest, "Bad request");
        openTabMap.put(AnnotationMsbAPIStatus.Unauthorized, "You must be connected to your mySongBook account");
        openTabMap.put(AnnotationMsbAPIStatus.Forbidden, "You are not (or no more) allowed to open this file");
        openTabMap.put(AnnotationMsbAPIStatus.NotFound, "File not found");
        openTabMap.put(AnnotationMsbAPIStatus.Gone, "The mySongBook adventure is over, the service is definitely unavailable.");
        openTabMap.put(AnnotationMsbAPIStatus.InternalServerError, "Internal server error");
        openTabMap.put(AnnotationMsbAPIStatus.ServiceUnavailable, "Service temporarily unavailable");
        openTabMap.put(AnnotationMsbAPIStatus.NoData, "No data");
        openTabMap.put(AnnotationMsbAPIStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        openTabMap.put(AnnotationMsbAPIStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_OPEN_TAB = Collections.unmodifiableMap(openTabMap);
    }

    /**
     * Differs from the default table only for Unauthorized ("Invalid email or password") and
     * Forbidden ("Not allowed").
     */
    private static final Map<Integer, String> ERROR_CONTEXT_LOGIN;
    static {
        Map<Integer, String> loginMap = new HashMap<>();
        loginMap.put(AnnotationMsbAPIStatus.OK, "");
        loginMap.put(AnnotationMsbAPIStatus.BadRequest, "Bad request");
        loginMap.put(AnnotationMsbAPIStatus.Unauthorized, "Invalid email or password");
        loginMap.put(AnnotationMsbAPIStatus.Forbidden, "Not allowed");
        loginMap.put(AnnotationMsbAPIStatus.NotFound, "Not found");
        loginMap.put(AnnotationMsbAPIStatus.Gone, "The mySongBook adventure is over, the service is definitely unavailable.");
        loginMap.put(AnnotationMsbAPIStatus.InternalServerError, "Internal server error");
        loginMap.put(AnnotationMsbAPIStatus.ServiceUnavailable, "Service temporarily unavailable");
        loginMap.put(AnnotationMsbAPIStatus.NoData, "No data");
        loginMap.put(AnnotationMsbAPIStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        loginMap.put(AnnotationMsbAPIStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_LOGIN = Collections.unmodifiableMap(loginMap);
    }

    /**
     * Mixes the other tables: Unauthorized matches the open-tab wording, Forbidden matches the
     * login wording, and the rest are default.
     */
    private static final Map<Integer, String> ERROR_CONTEXT_GET_JSON;
    static {
        Map<Integer, String> getJsonMap = new HashMap<>();
        getJsonMap .put(AnnotationMsbAPIStatus.OK, "");
        getJsonMap .put(AnnotationMsbAPIStatus.BadRequest, "Bad request");
        getJsonMap .put(AnnotationMsbAPIStatus.Unauthorized, "You must be connected to your mySongBook account");
        getJsonMap .put(AnnotationMsbAPIStatus.Forbidden, "Not allowed");
        getJsonMap .put(AnnotationMsbAPIStatus.NotFound, "Not found");
        getJsonMap .put(AnnotationMsbAPIStatus.Gone, "The mySongBook adventure is over, the service is definitely unavailable.");
        getJsonMap .put(AnnotationMsbAPIStatus.InternalServerError, "Internal server error");
        getJsonMap .put(AnnotationMsbAPIStatus.ServiceUnavailable, "Service temporarily unavailable");
        getJsonMap .put(AnnotationMsbAPIStatus.NoData, "No data");
        getJsonMap .put(AnnotationMsbAPIStatus.Unreachable, "Network unreachable. Please check your network and firewall settings.");
        getJsonMap .put(AnnotationMsbAPIStatus.Unknown, "Unknown error");
        ERROR_CONTEXT_GET_JSON = Collections.unmodifiableMap(getJsonMap );
    }

    /*
     * Common to every contexts.
     * Specialized : error messages according to the context of the request.
     */
    public static String APIStatusErrorString(@AnnotationMsbAPIStatus.MsbStatus int msbStatus, @AnnotationMsbContext.MsbContext int msbContext) {
        // Starts as null so that a context matching none of the branches falls through to the
        // fallback below.
        String errorStr = null;
        // GET_SERVICE_STATUS has no table of its own and reuses the generic messages.
        if (msbContext == DEFAULT || msbContext == GET_SERVICE_STATUS) {
            //default case
            errorStr = ERROR_CONTEXT_DEFAULT.get(msbStatus);
        }
        else if(msbContext == OPEN_TAB) {
            //open a single tab
            errorStr = ERROR_CONTEXT_OPEN_TAB.get(msbStatus);
        }
        else if(msbContext == LOGIN) {
            //login
            errorStr = ERROR_CONTEXT_LOGIN.get(msbStatus);
        } else if (msbContext == GET_JSON) {
            errorStr = ERROR_CONTEXT_GET_JSON .get(msbStatus);
        }

        // Reached when the context is none of the five constants or the status is not a key. For
        // example, (Forbidden, LOGIN) gives "Not allowed", while (Forbidden, 7) or (201, DEFAULT)
        // gives "Unknown error".
        if(errorStr == null)
            errorStr = "Unknown error";

        return errorStr;
    }
}
