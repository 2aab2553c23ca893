/*
 * Stores and reads string values by caller-supplied key in a private SharedPreferences file named
 * "Data".
 */
package com.tw.jalvafen.frontialarm.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Tools {

    public static String GetValueShare(Context context,String Key){
        // both methods share the "Data" file
        SharedPreferences preferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        // An absent key reads back as an empty string rather than null.
        return preferences.getString(Key, "");
    }

    public static void SetValueShare(Context context,String Key,String Value){
        SharedPreferences preferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Key, Value);
        // commit blocks the calling thread until the change is written to storage.
        editor.commit();//Commit
    }
}
