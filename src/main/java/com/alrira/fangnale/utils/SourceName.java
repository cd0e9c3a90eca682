package com.alrira.fangnale.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 线路列表里每条播放地址显示的名称。
 */
public class SourceName {

    /**
     * 按地址的协议给出名称；普通http(s)地址显示其域名。
     */
    public static String whichName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "未知线路";
        }
        if (url.startsWith("htmlplay://")) {
            return "网页解析";
        }
        if (url.startsWith("kdsvod://")) {
            return "二次解析";
        }
        if (url.startsWith("lunbo://")) {
            return "轮播";
        }
        if (url.startsWith("rtmp://")) {
            return "RTMP";
        }
        if (url.startsWith("rtsp://")) {
            return "RTSP";
        }
        if (url.startsWith("tvbus://")) {
            return "TVBus";
        }
        if (url.startsWith("/") || url.startsWith("file://")) {
            return "本地文件";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // "@@...@@" 里是请求头，不属于地址
            String host = Uri.parse(url.replaceAll("@@.*?@@", "")).getHost();
            if (TextUtils.isEmpty(host)) {
                return "直播线路";
            }
            if (host.equals("127.0.0.1") || host.equals("localhost")) {
                return "本地代理";
            }
            return host;
        }
        int i = url.indexOf("://");
        if (i > 0) {
            return url.substring(0, i).toUpperCase();
        }
        return "直播线路";
    }
}
