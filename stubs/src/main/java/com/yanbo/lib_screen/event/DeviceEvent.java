/*
 * Stand-in for lib_screen's DeviceEvent (posted on EventBus when the renderer list changes). The
 * stand-in finds no renderer and posts none.
 */
package com.yanbo.lib_screen.event;

public class DeviceEvent {
}
