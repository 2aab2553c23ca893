package com.tw.jalvafen.frontialarm.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Tools {

    /**
     * Returns an empty string when the key is absent.
     */
    public static String GetValueShare(Context context,String Key){
        // Mode 0 is MODE_PRIVATE, and both methods share the "Data" file.
        SharedPreferences ReadTarget = context.getSharedPreferences("Data", 0);
        String returnData = ReadTarget.getString(Key, "");
        return returnData;
    }

    public static void SetValueShare(Context context,String Key,String Value){
        SharedPreferences ReadTarget = context.getSharedPreferences("Data", 0);
        SharedPreferences.Editor Editor = ReadTarget.edit();
        Editor.putString(Key, Value);
        // commit writes synchronously and blocks the caller.
        Editor.commit();//Commit
    }
}
