// Stand-in for the ESP-Touch library's IEsptouchResult (not served by the registries here).
package com.espressif.iot.esptouch;

/**
 * Has fewer methods than the ESP-Touch library's IEsptouchResult, which also gives the device's
 * InetAddress.
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();
}
