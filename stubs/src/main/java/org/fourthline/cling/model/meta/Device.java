/*
 * Stand-in for Cling's (org.fourthline.cling, the UPnP stack under lib_screen) Device, reduced to
 * what the app reads from a ClingDevice: getDetails().getFriendlyName(). The DLNA stand-in finds no
 * renderer, so none is made.
 */
package org.fourthline.cling.model.meta;

public class Device {
    private final DeviceDetails details;

    public Device(DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
