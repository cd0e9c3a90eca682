/*
 * Stand-in for lib_screen's (com.yanbo.lib_screen, DLNA casting) ControlCallback: the outcome of a
 * ControlManager call.
 */
package com.yanbo.lib_screen.callback;

public interface ControlCallback {
    void onSuccess();

    void onError(int code, String msg);
}
