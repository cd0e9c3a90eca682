/*
 * Stand-in for lib_screen's ClingDevice: a DLNA renderer found on the network. The stand-in finds
 * none, so none is made.
 */
package com.yanbo.lib_screen.entity;

import org.fourthline.cling.model.meta.Device;

public class ClingDevice {
    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
