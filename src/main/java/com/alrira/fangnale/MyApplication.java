package com.alrira.fangnale;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.service.ChannelService;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TTAdManagerHolder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {
    //微信AppID，与wxapi里的一致
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static MyApplication instance;
    private static IWXAPI wxApi;
    //屏幕宽度（像素）
    public static int SCREEN_WIDTH;
    //应用文件目录，js.zip下载并解压到这里
    public static String dir;
    // Glide 3 accepts its view-tag id only once per process.
    private static boolean glideTagSet = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        dir = getFilesDir().getPath();
        //使用上次测速选出的最快服务器
        NetConstant.setHost((String) SharedPreferencesUtils.getParam(this, "fastHead", ""));
        // Adapters call setTag on ImageViews that Glide loads into, so Glide keeps its request
        // under its own tag id.
        if (!glideTagSet) {
            ViewTarget.setTagId(R.id.glide_tag);
            glideTagSet = true;
        }
        //友盟分享
        UMShareAPI.get(this);
        //穿山甲广告
        TTAdManagerHolder.init(this);
        //局域网遥控服务
        ChannelService.start(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(instance, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }
}
