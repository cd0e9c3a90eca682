package com.alrira.fangnale.utils;

import android.widget.Toast;

import com.alrira.fangnale.MyApplication;

/**
 * 用应用上下文显示短提示，调用方不必持有Activity。
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
