/*
 * Stand-in for Umeng share's UMShareAPI (QQ/WeChat login). No platform client or Umeng service is
 * here, so:
 * - getPlatformInfo answers at once (onStart, then onComplete, on the main thread) with an identity
 *   made from the platform and the device: uid, openid and unionid = platform name in lower case +
 *   "_" + ANDROID_ID ("unknown" when the device has none), name = platform's Chinese name + "用户" +
 *   the last 4 characters of ANDROID_ID (if any), gender "" and iconurl "", so the app's own follow-up
 *   (OTHER_LOGIN) runs;
 * - deleteOauth reports done (onStart, then onComplete with an empty map);
 * - onActivityResult has nothing to hand on.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    // action codes of Umeng's UMAuthListener
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = platformName(platform) + "用户";
        if (TextUtils.isEmpty(androidId)) {
            androidId = "unknown";
        } else {
            name += androidId.substring(Math.max(0, androidId.length() - 4));
        }
        String id = platform.name().toLowerCase(Locale.US) + "_" + androidId;
        final Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("unionid", id);
        data.put("name", name);
        data.put("gender", "");
        data.put("iconurl", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
        });
    }

    private static String platformName(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "QQ";
            case SINA:
                return "微博";
            default:
                return "微信";
        }
    }
}
