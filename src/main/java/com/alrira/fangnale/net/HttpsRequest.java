/*
 * Sends GET and POST requests through xUtils HttpUtils and estimates a stream's average bit rate.
 * parseBit chains the other helpers: getLocation calls getLocationOnce repeatedly to follow
 * redirects by hand, getUrlContent downloads the playlist with OkHttp, getStringBetween pulls each
 * segment duration out of an EXTINF tag, and getFileLength asks the first segment's server for its
 * size. The helpers keep no shared state. parseBit's network calls are synchronous and block the
 * calling thread.
 */
package com.alrira.fangnale.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是对当前网络操作使用的Get与Post方法的封装，并提供解析m3u8平均码率的工具方法。
 */

public class HttpsRequest {

    public static void getRequest(Activity activity, String url, RequestCallBack<String> requestCallBack) {
        // The request is queued by xUtils and answered through requestCallBack, so getRequest
        // returns before any response arrives.
        HttpUtils httpUtils = new HttpUtils(3000);//连接超时时间
        // The address is passed through ApiUtils.addParams with the activity first, and only the
        // string it returns is sent.
        String replace = ApiUtils.addParams(activity, url);
        httpUtils.send(HttpRequest.HttpMethod.GET, replace, requestCallBack);
    }

    public static void postRequest(String url, RequestParams params, RequestCallBack<String> requestCallBack) {
        // Unlike getRequest, POST keeps the HttpUtils default timeout and sends the url without
        // ApiUtils.addParams.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }

    //解析平均码率
    public static String parseBit(String url) throws Exception {
        // Redirects are followed first, so relative segment paths resolve against the final
        // playlist address. The result is "0" when the address has no .m3u8, no .ts line is found,
        // the size is unknown or zero, or the duration is zero. Otherwise 1048576 bytes over
        // 10.0 s gives 1048576*8/(10*1024) = 819, returned as "819kbps".
        String m3u8Url = getLocation(url);
        Log.i("ParseBit", "m3u8Url=======>" + m3u8Url);
        String RealBit = "0";
        if (m3u8Url.contains(".m3u8")) {
            String[] split = m3u8Url.split("/");
            StringBuilder b_sb = new StringBuilder();
            // split[2] is read below, so at least three parts are needed; with fewer, "0" is
            // returned.
            if (split.length >= 3) {
                String a_url = split[0] + "//" + split[2];
                for (int i = 0; i < split.length - 1; i++) {
                    b_sb.append(split[i]).append("/");
                }

                String ts_url = "";
                double dDuration = 0;
                String str = getUrlContent(m3u8Url, "");
                String[] lines;
                // "\r\n" is tested first because splitting such text on "\n" alone would leave a
                // trailing "\r" on every line.
                if (str.contains("\r\n")) {
                    lines = str.split("\r\n");
                } else if (str.contains("\n")) {
                    lines = str.split("\n");
                } else {
                    lines = str.split("\r");
                }
                for (String eachLine : lines) {
                    // A line naming another playlist is tested before the EXTINF and .ts checks. A
                    // master playlist therefore recurses into its first listed variant, and that
                    // variant's result is returned directly.
                    if (eachLine.contains(".m3u8")) {//是否又m3u8的地址
                        if (!eachLine.startsWith("http")) {
                            if (eachLine.startsWith("/")) {
                                eachLine = a_url + eachLine;
                            } else {
                                eachLine = b_sb.toString() + eachLine;
                            }
                        }
                        return parseBit(eachLine);
                    }

                    // Each EXTINF overwrites dDuration, so the value used is the last one before
                    // the first .ts line; for "#EXTINF:10.0," getStringBetween gives "10.0". Text
                    // that is not a number throws NumberFormatException out of parseBit.
                    if (eachLine.contains("EXTINF:")) {//文件持续时间
                        if (eachLine.contains(",")) {
                            dDuration = Double.parseDouble(getStringBetween(eachLine, "EXTINF:", ","));
                        } else if (eachLine.contains("\r")) {
                            dDuration = Double.parseDouble(getStringBetween(eachLine, "EXTINF:", "\r"));
                        } else {
                            dDuration = Double.parseDouble(getStringBetween(eachLine, "EXTINF:", "\n"));
                        }
                    }
                    Log.i("ParseBit", "dDuration=====>" + dDuration);
                    // Only this first segment's size and duration are measured.
                    if (eachLine.contains(".ts")) {//是否含有ts子地址
                        if (eachLine.startsWith("/")) {
                            ts_url = a_url + eachLine;
                        } else if (eachLine.startsWith("http")) {
                            ts_url = eachLine;
                        } else {
                            ts_url = b_sb.toString() + eachLine;
                        }
                        break;//得到ts子地址则跳出此循环
                    }
                }
                Log.i("ParseBit", "tsUrl=====>" + ts_url);
                if (!TextUtils.isEmpty(ts_url)) {
                    // getFileLength gives -1 when the server sends no length, and the check below
                    // treats that like 0.
                    long fileLength = getFileLength(ts_url);//获取到视频的文件大小，通过TS文件。
                    //Calc bandwidth in kbps
                    if (fileLength > 0 && dDuration != 0) {
                        //计算平均码流 = 比特率 = 码率
                        return (int) (((double) fileLength) * 8d / (dDuration * 1024d)) + "kbps";
                    }
                }
            }
        }
        return RealBit;
    }

    public static String getLocation(String url) throws Exception {
        String m3u8Url = "";
        // At most five hops are taken: for a→b→c the calls return b, then c, then end#c, so c is
        // returned. If the fifth reply still redirects, its Location is returned without a further
        // check.
        for (int i = 0; i < 5; i++) {
            m3u8Url = getLocationOnce(url);
            // end# marks a reply without a Location header, meaning the requested address is
            // final.
            if (m3u8Url.startsWith("end#")) {
                break;
            } else {
                url = m3u8Url;
            }
        }

        return m3u8Url.replace("end#", "");
    }

    public static String getLocationOnce(String url) throws Exception {
        URL myURL = new URL(url);
        //创建URLConnection对象
        HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
        //禁止自动连接重定向
        conn.setInstanceFollowRedirects(false);
        //设置超时时间
        conn.setConnectTimeout(5000);
        // Reading the header opens the connection. With redirects off, a 3xx reply's Location is
        // returned as it stands instead of being followed. Only the connect is bounded by the 5000
        // ms timeout.
        String locationUrl = conn.getHeaderField("Location");
        conn.disconnect();
        if (TextUtils.isEmpty(locationUrl)) {
            locationUrl = "end#" + url;
        }
        return locationUrl;
    }

    /**
     * Returns the text after the first startToken and before the next endToken. A missing or empty
     * startToken starts at 0, and a missing or empty endToken runs to the end. For
     * "#EXTINF:9.5,title" with "EXTINF:" and "," it returns "9.5".
     */
    public static String getStringBetween(String s,
                                          String startToken, String endToken) {

        int startIndex = 0;

        if (startToken != null && !startToken.isEmpty()) {
            startIndex = s.indexOf(startToken);

            if (startIndex > -1) {
                startIndex += startToken.length();
            } else {
                startIndex = 0;
            }
        }

        int endIndex = s.indexOf(endToken, startIndex);

        if (endIndex < 0 || endToken.isEmpty()) {
            endIndex = s.length();
        }

        return s.substring(startIndex, endIndex);
    }

    /**
     * Header JSON such as {"Referer":"x"} adds one header. parseBit passes "", which fails to
     * parse and is logged, so the request goes out without headers.
     */
    public static String getUrlContent(String url, String headers) {

        Logger.e("url: " + url + ", headers: " + headers);
        String headerKey = "";
        String headerValue = "";
        //遍历headers的json,取出里面的值

        try {
            JSONObject jsonObject = new JSONObject(headers.trim());
            Iterator it = jsonObject.keys();
            // 遍历jsonObject数据
            while (it.hasNext()) {
                // Key and value are overwritten on every pass, so only the pair iterated last is
                // sent.
                headerKey = (String) it.next();
                headerValue = jsonObject.getString(headerKey);
                Logger.d("key-" + headerKey);
                Logger.d("vlaue-" + jsonObject.getString(headerKey));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient mOkhttp = new OkHttpClient();
        Request request;
        if (headerKey.equals("")) {
            request = new Request.Builder().url(url).build();
        } else {
            request = new Request.Builder().url(url).header(headerKey, headerValue).build();
        }
        Call call = mOkhttp.newCall(request);
        try {
            // The call is synchronous, and the body is returned whatever the status code. An
            // IOException yields "", which splits into one empty line, so parseBit returns "0".
            Response response = call.execute();
            String result = response.body().string();
            Logger.d("结果" + result);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("1111" + e.toString());
        }
        return "";
    }

    /**
     * 根据url获取文件大小.
     */
    public static long getFileLength(String url) throws IOException {
        // A null or empty address gives 0, which parseBit reads as an unknown size.
        if (url == null || "".equals(url)) {
            return 0;
        }
        URL myURL = new URL(url);
        long fileLength = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) myURL.openConnection();
            // getContentLength connects and returns -1 when no usable length is sent. Only an
            // IOException from opening is caught here; a malformed address from new URL propagates
            // to the caller.
            fileLength = conn.getContentLength();
        } catch (IOException e) {
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return fileLength;
    }

}
