/*
 * Stand-in for Umeng share's WXCallbackActivity, the base of the app's wxapi entry activities.
 * Umeng's WeChat handler is not here (login and share are answered by the UMShareAPI and ShareAction
 * stand-ins without WeChat), so this base hands the intent to no one: it is a plain Activity.
 * WXPayEntryActivity handles WeChat's pay answer itself through the WeChat open SDK.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
