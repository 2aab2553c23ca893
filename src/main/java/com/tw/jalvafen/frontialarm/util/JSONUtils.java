/*
 * Wraps org.json getters so that a null object yields the caller's default, or null for arrays and
 * objects, instead of a NullPointerException. With a non-null object, each call defers to
 * org.json. That library throws JSONException when the key is absent or its value cannot be
 * converted.
 */
package com.tw.jalvafen.frontialarm.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static String getString(JSONObject jo, String key, String def) throws JSONException {
        // A missing key makes jo.getString throw before the null comparison runs, so def is
        // returned only when jo itself is null.
        return jo != null ? jo.getString(key) != null ? jo.getString(key) : def : def;
    }
    public static JSONArray getJSONArray(JSONObject jo, String key) throws JSONException {
        return jo != null ? jo.getJSONArray(key) : null;
    }
    public static int getInt(JSONObject jo, String key, int def) throws JSONException {
        // org.json coerces numeric strings, so a stored value of "7" returns 7.
        return jo != null ? jo.getInt(key) : def;
    }
    public static JSONObject getJSONObject(JSONObject jo, String key) throws JSONException {
        return jo != null ? jo.getJSONObject(key) : null;
    }
    public static long getLong(JSONObject jo, String key, long def) throws JSONException {
        return jo != null ? jo.getLong(key) : def;
    }
    public static double getDouble(JSONObject jo, String key, double def) throws JSONException {
        return jo != null ? jo.getDouble(key) : def;
    }
}
