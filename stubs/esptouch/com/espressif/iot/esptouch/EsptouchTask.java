// Stand-in for the ESP-Touch library's EsptouchTask. Instead of the library's smart-config
// broadcast it sends "esptouch,<ssid>,<bssid>,<password>" by UDP to module.host:module.port
// (system properties, default 255.255.255.255:48899) and waits up to 5 s for the module's answer
// "<its BSSID>,<its IP>".
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class EsptouchTask implements IEsptouchTask {
    private final String ssid, bssid, password;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        ssid = apSsid;
        bssid = apBssid;
        password = apPassword;
    }

    @Override
    public IEsptouchResult executeForResult() {
        String answer = null;
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] out = ("esptouch," + ssid + "," + bssid + "," + password).getBytes("UTF-8");
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(out, out.length,
                    InetAddress.getByName(System.getProperty("module.host", "255.255.255.255")),
                    Integer.parseInt(System.getProperty("module.port", "48899"))));
            socket.setSoTimeout(5000);
            byte[] in = new byte[256];
            DatagramPacket p = new DatagramPacket(in, in.length);
            socket.receive(p);
            answer = new String(p.getData(), 0, p.getLength(), "UTF-8");
        } catch (Exception e) {
            answer = null;
        }
        final String found = answer != null && answer.indexOf(',') > 0 ? answer.substring(0, answer.indexOf(',')) : null;
        return new IEsptouchResult() {
            public boolean isSuc() {
                return found != null;
            }

            public String getBssid() {
                return found;
            }

            // This is always false here, since the stub has no interrupt. In the library it turns
            // true once the task has been interrupted.
            public boolean isCancelled() {
                return false;
            }
        };
    }
}
