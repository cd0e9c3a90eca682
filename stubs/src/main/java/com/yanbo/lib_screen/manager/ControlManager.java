/*
 * Stand-in for lib_screen's ControlManager, the controls of a cast. No renderer is found here, so
 * every control call (new cast, play, pause, stop, seek, mute, volume) reports an error through its
 * callback on the main thread: onError(ERROR_NO_DEVICE, "未找到投屏设备"). The cast state and the mute
 * flag are kept as the app sets them (the state starts at STOPED); the status callbacks have no
 * renderer to watch.
 */
package com.yanbo.lib_screen.manager;

import android.os.Handler;
import android.os.Looper;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.RemoteItem;

public class ControlManager {
    public enum CastState {
        TRANSITIONING, PLAYING, PAUSED, STOPED
    }

    private static final int ERROR_NO_DEVICE = -1;
    private static final String NO_DEVICE_MSG = "未找到投屏设备";

    private static ControlManager instance;

    private CastState state = CastState.STOPED;
    private boolean isMute = false;

    private ControlManager() {
    }

    public static synchronized ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    public CastState getState() {
        return state;
    }

    public void setState(CastState state) {
        this.state = state;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void initScreenCastCallback() {
    }

    public void unInitScreenCastCallback() {
    }

    public void newPlayCast(RemoteItem item, ControlCallback callback) {
        noDevice(callback);
    }

    public void playCast(ControlCallback callback) {
        noDevice(callback);
    }

    public void pauseCast(ControlCallback callback) {
        noDevice(callback);
    }

    public void stopCast(ControlCallback callback) {
        noDevice(callback);
    }

    public void seekCast(String target, ControlCallback callback) {
        noDevice(callback);
    }

    public void muteCast(boolean mute, ControlCallback callback) {
        noDevice(callback);
    }

    public void setVolumeCast(int volume, ControlCallback callback) {
        noDevice(callback);
    }

    private static void noDevice(final ControlCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(ERROR_NO_DEVICE, NO_DEVICE_MSG));
        }
    }
}
