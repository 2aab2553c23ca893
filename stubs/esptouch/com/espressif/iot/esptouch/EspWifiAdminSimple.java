// Stand-in for the ESP-Touch library's EspWifiAdminSimple: the BSSID of the connected Wi-Fi.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    public String getWifiConnectedBssid() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getBSSID();
    }
}
