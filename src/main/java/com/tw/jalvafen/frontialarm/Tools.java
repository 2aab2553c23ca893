/*
 * Static helpers for Wi-Fi and stored settings. One reads the SSID of the current Wi-Fi
 * connection. The other two read and write string values in the private SharedPreferences file
 * "Data", so a value saved with SetValueShare is what GetValueShare returns for the same key.
 */
package com.tw.jalvafen.frontialarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class Tools {



    /**
     * Returns null when Wi-Fi is disabled; otherwise the returned SSID comes only from
     * getConnectionInfo, whatever the scan and configuration lists hold.
     */
    public static String Wifi_Information(WifiManager mWifiManager){
        String SSID=null;

        if(mWifiManager.isWifiEnabled()){
            // 建立掃描處理
            mWifiManager.startScan() ;

            // call and return wifi scan result
            List<ScanResult>  mWifiScanResultList = mWifiManager.getScanResults();

            // call with configured
            List<WifiConfiguration>  mWifiConfigurationList = mWifiManager.getConfiguredNetworks();

            // call wifi info
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();


            for(int i = 0; i < mWifiScanResultList.size(); i++ )
            {
                //get ssid
                String SSID_SCAN = mWifiScanResultList.get(i).SSID;

                // get level
                int RSSI_SCAN = mWifiScanResultList.get(i).level;

            }

            for(int i = 0 ; i < mWifiConfigurationList.size() ;i++ )
            {
                // get ssid
                String SSID_CONFIG = mWifiConfigurationList.get(i).SSID;

                // get network id
                int NetID_CONFIG = mWifiConfigurationList.get(i).networkId;

            }

            // ssid
            SSID = mWifiInfo.getSSID();
            Log.i("Nolan","ssid"+SSID);

            // Network id
            int NetworkID =mWifiInfo.getNetworkId();


            // IP
            int IPADRRESS = mWifiInfo.getIpAddress();

            // 格式化 IP address
            String IP = String.format( "%d.%d.%d.%d", (IPADRRESS & 0xff), (IPADRRESS >> 8 & 0xff),
                    (IPADRRESS >> 16 & 0xff), (IPADRRESS >> 24 & 0xff));

        }//  if(mWifiManager.isWifiEnabled())
        return SSID;
    }

    /**
     * A key that was never written yields the empty string rather than null.
     */
    public static String GetValueShare(Context context, String Key) {
        SharedPreferences preferences = context.getSharedPreferences("Data",Context.MODE_PRIVATE);
        return preferences.getString(Key,"");

    }

    public static void SetValueShare(Context context, String Key, String Value) {
        SharedPreferences preferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Key, Value);
        // commit writes synchronously and returns whether it succeeded, but that result is not
        // checked here.
        editor.commit();
    }
}
