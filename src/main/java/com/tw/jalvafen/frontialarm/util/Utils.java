/*
 * Holds one static check that matches a module's type and firm strings.
 */
package com.tw.jalvafen.frontialarm.util;

public class Utils {
    /**
     * True for the alarm console's Wi-Fi module: firm "FRONTI" and type "ALARM", which the cloud
     * lists as devtype "FRONTIALARM".
     */
    public static boolean isDevices(String type, String firm) {
        // Putting the literals first makes a null type or firm return false instead of throwing.
        return "ALARM".equals(type) && "FRONTI".equals(firm);
    }
}
