package com.alrira.fangnale.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 二次解析：接管 "kdsvod://" 开头的地址，解析出可播放的地址后通过 CallBack.startVideo 交回播放器。
 * <ul>
 * <li>"kdsvod://jshtml://&lt;媒体地址&gt;@@Referer=&lt;网页&gt;@@"：网页嗅探（htmlplay://）已经找到的媒体地址，
 * 去掉前缀后直接播放，"@@...@@" 里的请求头由播放器处理。</li>
 * <li>"kdsvod://&lt;网页地址&gt;"：先 pauseVideo 停掉当前播放，在不显示的 WebView 里打开网页，
 * 网页加载的第一个 .m3u8/.mp4/.flv 资源就是播放地址（带上 Referer）；超时没有找到则 onError。</li>
 * </ul>
 * 其它地址（http 直播流、htmlplay:// 等）不接管，needSecondParse 返回 false。
 */
public class HtmlContentParser {

    private static final String TAG = "HtmlContentParser";
    private static final String PREFIX = "kdsvod://";
    private static final String JSHTML = "jshtml://";
    private static final int TIME_OUT = 10000;
    private static final String USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";

    private final Context mContext;
    private CallBack mCallBack;
    private WebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 正在嗅探的网页，null 表示没有在解析
     */
    private String mPageUrl;

    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "解析超时 " + mPageUrl);
            stopPage();
            if (mCallBack != null) {
                mCallBack.onError();
            }
        }
    };

    public HtmlContentParser(Context context) {
        this.mContext = context;
    }

    public void addCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * @return true 表示这个地址由解析器接管，之后会回调 startVideo 或 onError
     */
    public boolean needSecondParse(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return false;
        }
        stopPage();
        String target = url.substring(PREFIX.length());
        if (target.startsWith(JSHTML)) {
            final String media = target.substring(JSHTML.length());
            // 回调放到下一轮消息里，播放器的 openVideo 先返回
            mHandler.post(() -> {
                if (mCallBack != null) {
                    mCallBack.startVideo(media);
                }
            });
        } else {
            if (mCallBack != null) {
                mCallBack.pauseVideo();
            }
            loadPage(target.replaceAll("@@.*?@@", ""));
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(final String pageUrl) {
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUserAgentString(USER_AGENT);
            settings.setMediaPlaybackRequiresUserGesture(false);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    if (mPageUrl != null && isMedia(url)) {
                        found(url);
                    }
                }
            });
        }
        mPageUrl = pageUrl;
        Log.i(TAG, "开始解析 " + pageUrl);
        mHandler.postDelayed(timeOutTask, TIME_OUT);
        mWebView.loadUrl(pageUrl);
    }

    private void found(String mediaUrl) {
        final String playUrl = mediaUrl + "@@Referer=" + mPageUrl + "@@";
        Log.i(TAG, "解析到 " + playUrl);
        stopPage();
        if (mCallBack != null) {
            mCallBack.startVideo(playUrl);
        }
    }

    private static boolean isMedia(String url) {
        String path = url.toLowerCase();
        int q = path.indexOf('?');
        if (q > 0) {
            path = path.substring(0, q);
        }
        return path.endsWith(".m3u8") || path.endsWith(".mp4") || path.endsWith(".flv");
    }

    /**
     * 停止正在进行的网页解析
     */
    private void stopPage() {
        mHandler.removeCallbacks(timeOutTask);
        mPageUrl = null;
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
        }
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPageUrl = null;
        mCallBack = null;
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public interface CallBack {
        void startVideo(String url);

        void pauseVideo();

        void onError();
    }
}
