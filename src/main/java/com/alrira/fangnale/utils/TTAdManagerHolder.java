package com.alrira.fangnale.utils;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告SDK：应用启动时初始化一次，之后用get()取TTAdManager。
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.i("TTAdManagerHolder", "穿山甲初始化成功");
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("TTAdManagerHolder", "穿山甲初始化失败 " + code + " " + msg);
            }
        });
        sInit = true;
    }

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("悠兔电视")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .supportMultiProcess(false)
                .build();
    }
}
