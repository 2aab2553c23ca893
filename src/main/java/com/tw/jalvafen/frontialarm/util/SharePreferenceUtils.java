/*
 * Static helpers that each store one value in the private "Data" preferences file.
 */
package com.tw.jalvafen.frontialarm.util;

import android.content.Context;

/**
 * Writes to the same "Data" preferences file that Tools reads.
 */
public class SharePreferenceUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the caller, so a read made right after this
        // returns sees the new value.
        context.getSharedPreferences("Data", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("Data", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
