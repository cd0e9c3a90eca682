/*
 * Shows a fixed live-TV web page in a WebView with JavaScript, DOM storage and autoplay without a
 * user gesture. When the page asks for fullscreen video, the WebChromeClient moves the supplied
 * view into fullScreenContainer and hides the WebView; onHideCustomView undoes this. customView is
 * the fullscreen flag shared with onBackPressed, where Back first leaves fullscreen and only then
 * closes the activity.
 */
package com.alrira.fangnale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alrira.fangnale.R;

public class X5Activity extends Activity {

    private WebView webView;
    private FrameLayout fullScreenContainer;
    private View customView;
    /**
     * Kept so that leaving fullscreen can tell the WebView the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5);

        fullScreenContainer = findViewById(R.id.fullscreen_container);
        webView = findViewById(R.id.webview);

        // 设置 WebView 的常用配置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用 JavaScript
        webSettings.setDomStorageEnabled(true); // 支持 DOM 存储
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允许视频自动播放

        // 设置全屏处理逻辑
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (customView != null) {
                    // 如果已经有自定义视图，忽略后续请求（防止重复覆盖）
                    callback.onCustomViewHidden();
                    return;
                }

                // 显示全屏视图
                customView = view;
                customViewCallback = callback;
                fullScreenContainer.addView(customView); // 添加到全屏容器
                fullScreenContainer.setVisibility(View.VISIBLE); // 显示容器
                webView.setVisibility(View.GONE); // 隐藏原WebView
            }

            @Override
            public void onHideCustomView() {
                if (customView == null) {
                    return;
                }

                // 恢复正常视图
                fullScreenContainer.removeView(customView); // 移除全屏视图
                // Clearing the field marks fullscreen as ended for onBackPressed and for the next
                // onShowCustomView.
                customView = null;
                fullScreenContainer.setVisibility(View.GONE); // 隐藏容器
                webView.setVisibility(View.VISIBLE); // 显示原WebView
                // The callback is called only after the layout is restored, so the WebView is
                // visible again when it resumes.
                customViewCallback.onCustomViewHidden(); // 通知 WebView 退出全屏
            }
        });

        // 加载央视直播页面
        String videoUrl = "https://tv.cctv.com/live/cctv1/m/";
        webView.loadUrl(videoUrl);
    }

    @Override
    public void onBackPressed() {
        if (customView != null) {
            // 全屏状态下先退出全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getWebChromeClient is only available from API 26; on older versions Back does
                // nothing while in fullscreen. Calling onHideCustomView here runs the same restore
                // path the page would trigger.
                webView.getWebChromeClient().onHideCustomView();
            }
        } else {
            super.onBackPressed(); // 默认行为（退出 Activity）
        }
    }
}
