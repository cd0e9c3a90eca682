package com.alrira.fangnale.utils;

import android.content.Context;
import android.widget.ImageView;

import com.alrira.fangnale.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Glide 3 图片加载。listener可以为null。
 * 适配器会对同一个ImageView调用setTag，所以MyApplication先设置了ViewTarget的tag id。
 */
public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView,
                                 RequestListener<String, GlideDrawable> listener) {
        Glide.with(context)
                .load(url)
                .listener(listener)
                .into(imageView);
    }

    public static void loadImage(File file, ImageView imageView,
                                 RequestListener<File, GlideDrawable> listener) {
        Glide.with(MyApplication.getInstance())
                .load(file)
                .listener(listener)
                .into(imageView);
    }
}
