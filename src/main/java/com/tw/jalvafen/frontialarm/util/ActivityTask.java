/*
 * Keeps a process-wide static list of activities: push appends one, pop removes it, and finish
 * empties the list.
 */
package com.tw.jalvafen.frontialarm.util;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityTask {
    private static LinkedList<Activity> activities = new LinkedList<Activity>();

    public static void push(Activity activity){
        activities.add(activity);
    }

    public static void pop(Activity activity){
        // LinkedList.remove drops only the first match, so an activity pushed twice stays in the
        // list after a single pop.
        activities.remove(activity);
    }

    public static void finish(){
        for (Activity a : activities){
        }
        activities.clear();
    }
}
