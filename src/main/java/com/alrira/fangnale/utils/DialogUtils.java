package com.alrira.fangnale.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * 应用里提示框的Builder。
     *
     * @param cancelable 能否用返回键或点外部关闭
     */
    public static AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setCancelable(cancelable);
    }
}
