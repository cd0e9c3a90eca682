/*
 * Stand-in for lib_screen's AVTransportInfo: a renderer's transport state ("PLAYING",
 * "PAUSED_PLAYBACK", "STOPPED", "TRANSITIONING"), position and duration, carried by ControlEvent.
 * With no renderer, none is reported.
 */
package com.yanbo.lib_screen.entity;

public class AVTransportInfo {
    private String state;
    private String timePosition;
    private String mediaDuration;

    public String getState() {
        return state;
    }

    public String getTimePosition() {
        return timePosition;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }
}
