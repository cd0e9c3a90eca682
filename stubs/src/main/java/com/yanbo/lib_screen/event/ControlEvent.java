/*
 * Stand-in for lib_screen's ControlEvent (posted on EventBus with a renderer's transport state).
 * The stand-in has no renderer and posts none.
 */
package com.yanbo.lib_screen.event;

import com.yanbo.lib_screen.entity.AVTransportInfo;

public class ControlEvent {
    private AVTransportInfo avtInfo;

    public AVTransportInfo getAvtInfo() {
        return avtInfo;
    }
}
