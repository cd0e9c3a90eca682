package com.alrira.fangnale.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APPUtils {

    /**
     * 当前应用的versionName，取不到时返回""。
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
