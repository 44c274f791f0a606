package com.prilevio.guitarpro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers of server JSON: a missing or null value gives "" for strings, 0, false, or
 * null for dates, objects and arrays.
 */
public class JSONObjectHelpers {
    /**
     * ISO-8601 forms, with and without milliseconds, and plain dates.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        return object.optInt(key);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return object.optBoolean(key);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object.optJSONArray(key);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return array.optJSONObject(index);
    }

    public static Date getDate(JSONObject object, String key) {
        String value = getString(object, key);
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
