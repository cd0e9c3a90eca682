package com.alrira.fangnale.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.HtmlContentParser;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * The activity is its own seek bar listener. The bar runs from 0 to 1000, so every progress value
 * is a thousandth of mDuration.
 */
public class RandPlayActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

    private View myView;
    private WebView webView;
    /**
     * Counts the resource loads whose address contains the filter string during one page parse;
     * parseHtmlPlay resets it to zero for each page.
     */
    private int matchedTime=0;
    /**
     * Number of matching loads that must be seen before an address is taken. Only a matchTime
     * option sets it, so the value from an earlier address carries over to later parses.
     */
    private int matchTime=1;
    /**
     * Sniffed address in its wrapped form. Handler message 1 opens it only when it is non-empty.
     */
    private String htmlPlayUrl="";
    /**
     * Set by the parse timeout. While it is true, onLoadResource stops the page instead of
     * matching, until parseHtmlPlay clears it for the next request.
     */
    boolean isWebViewParseTimeOut = false;

    private View playWaitingHintView;

    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    TextView startTimeView,endTimeView;
    SeekBar seekBar ;
    private int curPosition=0;
    /**
     * Sources that HtmlContentParser errors cycle through. onCreate adds only the initial playUrl,
     * so the cycle wraps back to that same address.
     */
    private List <String> playUrlList = new ArrayList<String>();

    private HtmlContentParser mHtmlContentParser;
    private SurfaceView mSurfaceViewVlc;
    private SurfaceHolder mSurfaceHolderVlc;
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Current source. openVideo overwrites it with the stripped address it actually plays, and
     * surfaceCreated and swipe-up reloads read it back.
     */
    private String playUrl = NetConstant.HOST+"/b/rand_play_yue.php";
    /**
     * Last buffering percent, 0 to 100, scaled by ten onto the seek bar's secondary progress.
     */
    private int mCurrentBufferPercentage;
    /**
     * Duration in milliseconds, read when playback starts. The seek math treats zero as unknown.
     */
    private long mDuration;
    private ImageView playButton;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity,
     * and work started from WebView callbacks runs through it. Message 1 opens a sniffed address;
     * message 2 is the parse timeout.
     */
    private final Handler webViewParseHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!TextUtils.isEmpty(htmlPlayUrl)) {
                        openVideo(htmlPlayUrl);
                        webViewParseHandler.removeMessages(1);
                    }
                    break;
                case 2:
                    isWebViewParseTimeOut=true;
                    // Timeout path. With the flag set, any further resource load from the page
                    // stops it, and playback switches to a fixed http address through the normal
                    // reset path.
                    reSetSourceData("http://www.baidu.com");
                    webViewParseHandler.removeMessages(2);
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rand_play);
        // Allows every operation on this thread under StrictMode, so its thread checks raise no
        // violations for this activity.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        playUrlList.add(playUrl);
        // The order matters. openVideo dereferences mHtmlContentParser, so the parser must exist
        // before initializeControls registers the surface callback that first calls openVideo.
        initView();
        initHtmlContentParser();
        initializeControls();
        setGestureListener();
    }
    private void initView() {
        myView = findViewById(R.id.rand_play);
        webView = findViewById(R.id.wv_gov_player);
        playWaitingHintView = findViewById(R.id.player_waiting_relative);
        playWaitingHintView.setVisibility(View.VISIBLE);
        startTimeView = (TextView)findViewById(R.id.mediacontroller_time_current);
        endTimeView = (TextView)findViewById(R.id.mediacontroller_time_total);

        seekBar = (SeekBar)findViewById(R.id.mediacontroller_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar works in thousandths: progress 250 means a quarter of mDuration.
        seekBar.setMax(1000);
        playButton= findViewById(R.id.play);

    }
    private void parseHtmlPlay(WebView wv, final String playUrl) {
        // The default filter matches an m3u8 playlist request that carries a query string.
        String filterStr = ".m3u8?";
        matchedTime=0;
        String url = playUrl.replace("htmlplay://", "");
        // Addresses under this one channel-detail prefix get matchTime=2 appended, so the second
        // matching request is used rather than the first.
        if(playUrl.startsWith("htmlplay://https://m.gdtv.cn/tvChannelDetail/")){
            url+="@@matchTime=2@@";
        }
        String UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";
        int allTime = 10000;
        // indexOf must be greater than 0, so the block has to follow some address text and a block
        // at the very start is ignored. A closing @@ must also follow, because the substring call
        // needs its index.
        if(url.indexOf("@@")>0){
            String header = url.substring(url.indexOf("@@") + 2);
            header = header.substring(0,header.indexOf("@@"));

            int headerSize = header.split("@").length;
            if(headerSize>0){
                for(String s: header.split("@")){
                    if(s.startsWith("UA=")){
                        UA = s.replace("UA=","");
                    }
                    if(s.startsWith("filterStr=")){
                        filterStr = s.replace("filterStr=","");
                    }
                    if(s.startsWith("timeout=")){
                        // The timeout must be a plain integer of milliseconds, since parseInt
                        // throws on anything else.
                        allTime = Integer.parseInt(s.replace("timeout=",""));
                    }
                    if(s.startsWith("matchTime=")){
                        matchTime=Integer.parseInt(s.replace("matchTime=",""));
                        Log.i("htmlplay", "匹配次数====>" + matchTime);
                    }
                }
            }
        }
        // The non-greedy pattern removes each @@...@@ block. What is left is the page address that
        // the WebView loads and that is later sent as Referer.
        final String finalWebUrl = url.replaceAll("@@.*?@@", "");
        // The user agent is set before loadUrl so that the first page request already carries it.
        wv.getSettings().setUserAgentString(UA);
        wv.loadUrl(finalWebUrl);
        final String finalFilterStr = filterStr;
        WebSettings webSettings = wv.getSettings();
        // 设置不能允许JavaScript打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        //启用或禁用webview的放大功能
        webSettings.setSupportZoom(true);
        //设置是否使用内置的缩放机制（设置为false后，上面的同时设置无效）
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true); //开启H5(APPCache)缓存功能
        webSettings.setDomStorageEnabled(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true); //播放音频，多媒体需要用户手动？设置为false为可自动播放
        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        //设置Web视图
        wv.setWebViewClient(new WebViewClient());
        // This call replaces the client set just above, so only this sniffing client receives
        // callbacks.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onLoadResource(WebView view, String s) {
                super.onLoadResource(view, s);
                // After a timeout, every further load stops the page, so no late match can open a
                // second source.
                if (isWebViewParseTimeOut) {
                    view.stopLoading();
                } else {
                    if (s.contains(finalFilterStr)) {
                        // The first match removes the timeout message even when more matches are
                        // needed, so from then on no time limit applies to this parse.
                        webViewParseHandler.removeMessages(2);
                        matchedTime++;
                        if(matchedTime==matchTime){
                            view.stopLoading();
                            htmlPlayUrl = "kdsvod://jshtml://" + s + "@@Referer=" + finalWebUrl + "@@";
                            showMediaUrl();
                        }
                    }
                }
            }
        });
        // Cleared before the timer is armed, so loads from this page get matched. The timer fires
        // allTime ms later unless a match removes it first.
        isWebViewParseTimeOut = false;//开始做新请求
        webViewParseHandler.sendEmptyMessageDelayed(2, allTime);
    }

    // 显示解析到的地址
    @JavascriptInterface
    public void showMediaUrl() {
        // Posts message 1 instead of calling openVideo directly, so the player is opened by
        // webViewParseHandler and not inside the WebView callback.
        Log.i("htmlplay", "showMediaUrl=====>" + htmlPlayUrl);
        webViewParseHandler.sendEmptyMessage(1);
    }

    /**
     * Wires the parser callbacks. onError moves to the next playUrlList entry and replays it,
     * startVideo opens an address the parser resolved, and pauseVideo releases the player without
     * reopening anything.
     */
    private void initHtmlContentParser() {
        mHtmlContentParser = new HtmlContentParser(RandPlayActivity.this);
        mHtmlContentParser.addCallBack(new HtmlContentParser.CallBack() {
            @Override
            public void onError() {
                // With the single entry added in onCreate, curPosition goes from 0 to 1, equals
                // the size 1 and wraps to 0, so the same address is retried.
                curPosition++;
                if(curPosition==playUrlList.size()){
                    curPosition=0;
                }
                playUrl=playUrlList.get(curPosition);
                reSetSourceData(playUrl);
            }
            @Override
            public void startVideo(String playUrl) {
                System.out.println("HtmlContentParser>>startVideo:url"+playUrl);
                openVideo(playUrl);
            }
            @Override
            public void pauseVideo() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                System.out.println("HtmlContentParser>>pauseVideo:");
            }
        });
    }
    /**
     * Tears down any current player, shows the waiting view again and opens url. Parse timeouts,
     * parser errors, completion and swipe-up reloads all go through here.
     */
    protected void reSetSourceData(String url){
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulled so that setProgress, seeking and the touch handler see no player until
            // openVideo assigns a new one.
            mMediaPlayer = null;
        }
        playWaitingHintView.setVisibility(View.VISIBLE);
        openVideo(url);
    }
    /**
     * Playback cannot start before the surface exists. surfaceCreated makes the first call into
     * openVideo for playUrl, and surfaceDestroyed releases the player, so a recreated surface
     * opens the stream again.
     */
    private void initializeControls() {
        mSurfaceViewVlc = (SurfaceView) findViewById(R.id.player_surface_vlc);
        mSurfaceHolderVlc = mSurfaceViewVlc.getHolder();
        mSurfaceHolderVlc.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mSurfaceHolderVlc.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i("surfaceChanged", "surfaceChanged===>");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openVideo(playUrl);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                destroyMediaPlayer();
            }
        });
    }
    /**
     * Called from onPrepared. The duration is read only after preparation, so mDuration is valid
     * from here on. Pending progress messages are removed before the new one is posted, which
     * keeps a single one-second loop running when playback restarts.
     */
    protected void startMediaPlayer() {
        if(mMediaPlayer != null){
            Log.i("IjkGov", "=====>启动播放器");
            mMediaPlayer.start();
            mDuration = mMediaPlayer.getDuration();
            startTimeView.setText(TimeUtils.generateTime(mMediaPlayer.getCurrentPosition()));
            endTimeView.setText(TimeUtils.generateTime(mMediaPlayer.getDuration()));
            mProgressHandler.removeMessages(MSG_SHOW_PROGRESS);
            mProgressHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS,1000);
        }
    }
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            startMediaPlayer();
        }
    };
    /**
     * Resizes the surface once real video dimensions are known; a report with a zero width or
     * height is ignored. Mode 0 fits the video within the screen unless landscape was requested,
     * and mode 2 fills at least the screen height when it was.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer arg0, int width, int height, int sarNum, int sarDen) {
            Log.d(TAG, "onVideoSizeChanged--> width :" + width + "height:" + height + "sarNum:" + sarNum + "sarDen:" + sarDen);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            System.out.println("测试调用顺序onVideoSizeChangedListener");
            if (width == 0 || height == 0) {
                return;
            }
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                changeSurfaceSize(0);
            } else {
                changeSurfaceSize(2);
            }
        }
    };
    private static final int MSG_SHOW_PROGRESS = 2;
    private final Handler mProgressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    setProgress();
                    // Reschedules itself every second, even when no player exists, because
                    // setProgress simply returns early in that case; onDestroy ends the loop.
                    mProgressHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                    break;
            }
        }
    };
    /**
     * Maps the playback position onto the 0 to 1000 bar. At 30000 ms of 120000 ms,
     * 1000*30000/120000 = 250. Multiplying before dividing keeps precision in integer math, and an
     * unknown duration of 0 leaves the bar where it is. Buffering at 45% becomes secondary
     * progress 450.
     */
    private void setProgress() {
        if (mMediaPlayer == null) {
            return;
        }

        long position = mMediaPlayer.getCurrentPosition();
        long duration = mDuration;
        if (duration > 0) {
            long pos = 1000L * position / duration;
            seekBar.setProgress( (int) pos);

        }
        int percent = mCurrentBufferPercentage;
        seekBar.setSecondaryProgress(percent * 10);
        startTimeView.setText(TimeUtils.generateTime(position));
    }

    /**
     * The display is detached before stop and release, because surfaceDestroyed calls this while
     * the surface is going away.
     */
    protected void destroyMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressHandler.removeMessages(MSG_SHOW_PROGRESS);
    }
    /**
     * At end of stream, reloads the playUrlList entry at curPosition rather than playUrl. An
     * address reached through the parser or a sniffed page is therefore fetched again from its
     * list entry.
     */
    private final IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.i(TAG, "====>播放结束");
                    reSetSourceData(playUrlList.get(curPosition));
                }
            };
    /**
     * Drives the waiting view: it is shown while buffering and hidden on the first rendered frame
     * or at buffering end. Other codes are only logged, and every code is reported as handled.
     */
    private final IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                    switch (arg1) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.i(TAG, "====>MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.i(TAG, "====>MEDIA_INFO_VIDEO_RENDERING_START:渲染开始");
                            playWaitingHintView.setVisibility(View.GONE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.i(TAG, "====>MEDIA_INFO_BUFFERING_START:缓冲开始");
                            playWaitingHintView.setVisibility(View.VISIBLE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.i(TAG, "====>MEDIA_INFO_BUFFERING_END:缓冲结束");
                            playWaitingHintView.setVisibility(View.GONE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            Log.i(TAG, "====>MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.i(TAG, "====>MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.i(TAG, "====>MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.i(TAG, "====>MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            Log.i(TAG, "====>MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.i(TAG, "====>MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Log.i(TAG, "====>MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                    }
                    return true;
                }
            };
    /**
     * Reports every error as handled. Under the Android MediaPlayer contract that this interface
     * follows, a true return keeps onCompletion from firing after an error, so a failed stream
     * does not trigger the completion reload.
     */
    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            return true;
        }
    };
    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate -->> percent:" + percent);
            // Stored for setProgress. Reaching 100 also hides the waiting view.
            mCurrentBufferPercentage = percent;
            Log.i("mediaplayer","mediaplayer====>加载。。。"+percent);
            if(percent>=100){
                playWaitingHintView.setVisibility(View.GONE);
            }

        }
    };
    private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {

        }
    };
    private final IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

        }
    };
    private String TAG = "RandPlay";
    /**
     * which is 0 or 1 to fit the whole video on screen, or 2 to fill at least the screen height;
     * both keep the video's aspect ratio.
     */
    protected void changeSurfaceSize(int which) {
        if (mMediaPlayer == null)
            return;
        // Returns until real dimensions exist. This also keeps the divisions below from dividing
        // by zero.
        if (mMediaPlayer.getVideoWidth() == 0 || mMediaPlayer.getVideoHeight() == 0) {
            return;
        }
        // The surface buffer takes the video's own resolution, while the layout params below only
        // scale the view.
        mSurfaceViewVlc.getHolder().setFixedSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String defaultSize = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        switch (which) {
            case 0:
            case 1: {
                int videoWidth = mMediaPlayer.getVideoWidth();
                int videoHeight = mMediaPlayer.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    // 保持视频比例，在屏幕内完整显示，垂直居中
                    if (screenWidth / (double) screenHeight > videoWidth / (double) videoHeight) {
                        lp.width = screenHeight * videoWidth / videoHeight;
                    } else {
                        lp.width = screenWidth;
                    }
                    lp.height = lp.width * mMediaPlayer.getVideoHeight() / mMediaPlayer.getVideoWidth();
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                break;
            }
            case 2: {
                int videoWidth = mMediaPlayer.getVideoWidth();
                int videoHeight = mMediaPlayer.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    // 保持视频比例，高度不小于屏幕高度，居中显示
                    int fitHeight;
                    // For example, a 2340x1080 screen with 1440x1080 video is the wider of the
                    // two, so the width becomes 1440*1080/1080 = 1440 and fitHeight is 1080. A
                    // 1600x1080 screen with 1920x1080 video gives fitHeight 1080*1600/1920 = 900,
                    // so the height is raised to the screen's 1080.
                    if (screenWidth / (double) screenHeight > videoWidth / (double) videoHeight) {
                        screenWidth = videoWidth * screenHeight / videoHeight;
                        fitHeight = screenHeight;
                    } else {
                        fitHeight = videoHeight * screenWidth / videoWidth;
                    }
                    lp.width = screenWidth;
                    if (screenHeight > fitHeight) {
                        lp.height = screenHeight;
                    } else {
                        lp.height = fitHeight;
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                }
                break;
            }
        }

        // If which is none of 0, 1 or 2, lp keeps MATCH_PARENT in both directions and the surface
        // fills its parent.
        mSurfaceViewVlc.setLayoutParams(lp);
        mSurfaceViewVlc.invalidate();
    }

    protected void openVideo(String playUrl) {
        if (playUrl == null || mSurfaceHolderVlc == null)
            return;
        // Stored before any stripping, then overwritten below with the address actually handed to
        // the player.
        this.playUrl = playUrl;
        Map<String, String> headerMap = new HashMap<>();
        if (mHtmlContentParser.needSecondParse(this.playUrl)) {
            Log.i("官方频道播放器", "====>进入二次解析");
        } else {
            if (playUrl.startsWith("htmlplay://")) {
                parseHtmlPlay(webView, playUrl);
            } else {
                if (this.playUrl.startsWith("http://") || this.playUrl.startsWith("https://")) {
                    if (this.playUrl.indexOf("@@") > 0) {
                        String header = this.playUrl.substring(this.playUrl.indexOf("@@") + 2);
                        header = header.substring(0,header.indexOf("@@"));
                        Log.i("header", "header====>" + header);
                        int headerSize = header.split("@").length;
                        if(headerSize>0){
                            for(String s:header.split("@")){
                                String key = s.split("=")[0];
                                String value = s.substring(key.length() + 1);
                                Log.i("header", "header====>" + key + value);
                                headerMap.put(key, value);
                            }
                        }
                        // The check looks at the whole address, so a User-Agent entry in the block
                        // keeps the default out of the map.
                        if (!this.playUrl.contains("User-Agent"))
                            headerMap.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
                        this.playUrl = this.playUrl.replaceAll("@@.*?@@", "");
                    } else {
                        // Plain http(s) addresses without a block still get the default user
                        // agent. Other schemes, such as rtsp or rtmp, go out with an empty header
                        // map.
                        headerMap.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
                    }
                }
                try {

                    // The decoder comes from the DECODE preference, default ijk1, unless the
                    // address carries a kdsplayer flag. Only the first flag found is removed, and
                    // it overrides the preference. ijk1 and ijk0 build an IjkMediaPlayer with
                    // mediacodec set to 1 or 0; any other value uses AndroidMediaPlayer.
                    String DECODE = (String) SharedPreferencesUtils.getParam(this, "DECODE", "ijk1");
                    if (this.playUrl.contains("&kdsplayer=media")) {
                        this.playUrl = this.playUrl.replace("&kdsplayer=media", "");
                        DECODE = "media";
                    } else if(this.playUrl.contains("&kdsplayer=ijk0") ){
                        this.playUrl = this.playUrl.replace("&kdsplayer=ijk0","");
                        DECODE = "ijk0";
                    } else if(this.playUrl.contains("&kdsplayer=ijk1") ) {
                        this.playUrl = this.playUrl.replace("&kdsplayer=ijk1","");
                        DECODE = "ijk1";
                    }
                    if(DECODE!=null && (DECODE.equals("ijk1")||DECODE.equals("ijk0"))){
                        if(DECODE.equals("ijk1")) {
                            Log.i("decode", "====>ijk硬解");
                        }else {
                            Log.i("decode", "====>ijk软解");
                        }
                        IjkMediaPlayer ijkMediaPlayer = null;
                        if (this.playUrl != null) {
                            ijkMediaPlayer = new IjkMediaPlayer();

                            // rtsp sources are forced onto TCP transport.
                            if (this.playUrl.startsWith("rtsp")) {
                                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                            }

                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", "0");
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                            // Lists every protocol the ijk demuxer may open, including nested ones
                            // such as crypto and tls. A scheme left out here cannot be opened
                            // through ijk.
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data,rtsp,mmsh,mmst,mms,rtmp");

                            if (DECODE.equals("ijk0"))
                                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                            else
                                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

                        }
                        this.mMediaPlayer  = ijkMediaPlayer;

                    }else{
                        this.mMediaPlayer = new AndroidMediaPlayer();
                        Log.i("decode", "====>系统播放器");
                    }

                    if(this.mMediaPlayer !=null){
                        // Listeners are attached before setDataSource and prepareAsync, so no
                        // prepare, size or info event is missed. Playback itself starts in
                        // mPreparedListener.
                        this.mMediaPlayer.setOnPreparedListener(this.mPreparedListener);
                        this.mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                        this.mMediaPlayer.setOnCompletionListener(mCompletionListener);
                        this.mMediaPlayer.setOnErrorListener(mErrorListener);
                        this.mMediaPlayer.setOnInfoListener(mInfoListener);
                        this.mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                        this.mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                        this.mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
                        if (this.playUrl != null) {
                            try {
                                this.mMediaPlayer.setDataSource(this, Uri.parse(this.playUrl),headerMap);
                                this.mMediaPlayer.setDisplay(mSurfaceHolderVlc);
                                this.mMediaPlayer.setScreenOnWhilePlaying(true);
                                // Preparation is asynchronous. A failure in these calls is only
                                // printed, and no player gets started.
                                this.mMediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }catch (IllegalArgumentException e){
                }

            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }
        Log.i("seek","seek1====>onProgressChanged");
        // While dragging, only the label moves. With mDuration 120000 and progress 250,
        // (120000*250)/1000 = 30000 ms is shown, and the player seeks when the touch is released.
        String time = TimeUtils.generateTime((mDuration * progress )/ 1000);
        startTimeView.setText(time);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("seek","seek1====>onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only while playing. A drag while paused changes just the bar and label, and
        // setProgress moves the bar back to the real position within a second. The long reaches
        // seekTo as an int by way of its decimal string.
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()) {
            long time = (mDuration * seekBar.getProgress())/ 1000;
            mMediaPlayer.seekTo(Integer.parseInt("" + time));
            Log.i("seek", "seek1====>" + time);
        }
    }
    private void setGestureListener() {

        // Watches the whole root view: the start point is kept on down, the last point on each
        // move, and the gesture is classified on up.
        myView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = mCurPosX = event.getX();
                        mPosY = mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Thresholds are in raw pixels. A release with no MOVE event is a tap.
                        if (mCurPosY - mPosY > 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            // 下滑：不处理
                        } else if (mCurPosY - mPosY < 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            // An upward swipe longer than 25 px, for example down at y=800 and up
                            // at y=700, rebuilds the player on the current playUrl.
                            reSetSourceData(playUrl);
                        } else {
                            // Any release within 25 px vertically counts as a tap that toggles
                            // pause, and the play icon stays visible while paused.
                            if(mMediaPlayer!=null) {
                                if(mMediaPlayer.isPlaying()){
                                    mMediaPlayer.pause();
                                    playButton.setVisibility(View.VISIBLE);
                                }else{
                                    mMediaPlayer.start();
                                    playButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }

                // Every event is consumed, including the first down, which keeps this view
                // receiving the move and up events of the same gesture.
                return true;
            }
        });

    }
}
