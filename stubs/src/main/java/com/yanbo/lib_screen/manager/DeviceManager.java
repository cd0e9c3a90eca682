/*
 * Stand-in for lib_screen's DeviceManager, as a device search that finds no renderer: the device
 * list is always empty. The current device is kept as set.
 */
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager instance;

    private ClingDevice currClingDevice;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** The renderers found: none. */
    public List<ClingDevice> getClingDeviceList() {
        return new ArrayList<>();
    }

    public ClingDevice getCurrClingDevice() {
        return currClingDevice;
    }

    public void setCurrClingDevice(ClingDevice currClingDevice) {
        this.currClingDevice = currClingDevice;
    }
}
