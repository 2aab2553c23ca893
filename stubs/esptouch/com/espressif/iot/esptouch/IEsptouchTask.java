// Stand-in for the ESP-Touch library's IEsptouchTask (not served by the registries here).
package com.espressif.iot.esptouch;

/**
 * Only executeForResult is declared here, while the library's IEsptouchTask also offers interrupt
 * and isCancelled.
 */
public interface IEsptouchTask {
    IEsptouchResult executeForResult();
}
