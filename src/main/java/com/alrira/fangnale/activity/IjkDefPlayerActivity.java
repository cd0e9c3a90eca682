/*
 * Plays a user-defined TV channel's lines in a SurfaceView with ijkplayer or the system player,
 * and lets the viewer switch channel, line, aspect ratio, speed, track and decoder, cast to a DLNA
 * renderer or push the line to a LAN receiver. Intent extras give the channel name and its list of
 * line URLs. openVideo routes a URL by its scheme: to a hidden WebView that sniffs the stream
 * address from a page, to an HTTP request for a rotation schedule, or straight to a new player
 * with headers taken from an @@...@@ block. The player's error and completion callbacks move
 * curPosition through urls and call reSetSourceData, which releases the old player before
 * openVideo builds the next one. Channels and groups come from tvlist.txt on external storage,
 * imported into the deflist_table SQLite table when the file's MD5 changes. Playback first starts
 * when the surface is created; EventBus delivery is tied to onStart and onStop, and the battery
 * receiver to onResume and onPause.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ChannelSourceAdapter;
import com.alrira.fangnale.adapter.ChannelSourceAdapter1;
import com.alrira.fangnale.adapter.ClingDeviceAdapter;
import com.alrira.fangnale.adapter.DefChListAdapterH;
import com.alrira.fangnale.adapter.DefChListAdapterV;
import com.alrira.fangnale.adapter.PlayListAdapterNew;
import com.alrira.fangnale.adapter.ProvListAdapterH;
import com.alrira.fangnale.adapter.ProvListAdapterV;
import com.alrira.fangnale.adapter.TrackAdapter;
import com.alrira.fangnale.bean.DefChannelBean;
import com.alrira.fangnale.bean.LunboBean;
import com.alrira.fangnale.bean.PlayBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.TrackBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.floatijk.IjkFloatActivity;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.AesUtil;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.DensityUtils;
import com.alrira.fangnale.utils.DialogUtils;
import com.alrira.fangnale.utils.HtmlContentParser;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.SourceName;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.UpdateManager;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.utils.VMDate;
import com.tencent.tinker.android.dex.util.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.AVTransportInfo;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.event.ControlEvent;
import com.yanbo.lib_screen.event.DeviceEvent;
import com.yanbo.lib_screen.listener.ItemClickListener;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.yanbo.lib_screen.manager.DeviceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 自定义线路播放
 */
public class IjkDefPlayerActivity extends FragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Root of the player area; onConfigurationChanged turns it by 0 or 180 degrees, so a reversed
     * portrait or landscape screen still shows the picture upright.
     */
    View playerView;
    private static final String TAG = "RecommendPlayerActivity";
    private HorizontalScrollView hsv_menu;
    private LinearLayout ll_menu, defSourceViewH;
    private TextView timeView;
    private ImageView downloadButton;
    private LinearLayout pp_scale, pp_speed, pp_track, pp_decode;
    ListView list_scale, list_track, list_speed, list_decode;
    TextView startTimeView, endTimeView;
    SeekBar seekBar;
    /**
     * Stream volume captured when a volume slide begins; -1 means no slide is in progress.
     * onVolumeSlide reads the real volume only while this is -1, so a whole drag is measured from
     * one starting point, and endALGesture sets it back to -1 when the finger lifts.
     */
    private int mVolume = -1;
    /**
     * Window brightness captured at the start of a brightness slide, with the same -1 sentinel and
     * reset rules as mVolume.
     */
    private float mBrightness = -1f;
    /**
     * Clock refresher: setData posts message 1 here 30 s ahead and this handler calls setData
     * again, so the loop continues until onDestroy removes the message. Each tick also runs
     * addMenuView, which rebuilds the menu tabs and reloads the selected tab's list.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 刷新时间
            setData();
        }
    };
    /**
     * Self-reposting sampler built by initNetSpeed, kept in a field so onDestroy can remove it
     * from mNetSpeedHandler.
     */
    private Runnable mNetTask;
    TextView netSpeedView;
    private Handler mNetSpeedHandler = new Handler();
    /**
     * Device-wide received bytes at the previous sample; 0 marks that no sample has been taken
     * yet, which makes the next tick record a baseline instead of showing a rate.
     */
    private long mLastTotalBytes = 0;
    /**
     * What value of the once-per-second seek bar refresh; startMediaPlayer starts that loop for
     * on-demand media and the handler reposts it.
     */
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int MSG_DOWNLOAD_TS_FILE = 10001;
    private View replace_source;
    private ImageView mOperationBg, mOperationPercent;
    private View chose_channel;
    /**
     * Description of what is sent to the DLNA renderer, built in scanDLNADevice from the channel
     * name and current line and read by newPlayCastRemoteContent.
     */
    private RemoteItem remoteItem;
    private View mVolumeBrightnessLayout;
    /**
     * Shared timer for hiding overlays and refreshing progress. A message's what value picks the
     * action: 2 refreshes the seek bar and schedules itself again after 1 s, 1000 hides the
     * control bar and lock button, 1001 hides only the lock button, 1002 hides the next-program
     * banner. Other what values reach no case and change nothing.
     */
    private Handler mDelayHidingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    setProgress();
                    // Reposting from inside the handler keeps the progress loop alive; it stops
                    // when startMediaPlayer removes it before starting a new loop or when
                    // onDestroy clears the handler.
                    msg = obtainMessage(MSG_SHOW_PROGRESS);
                    sendMessageDelayed(msg, 1000);
                    break;
                case 1000:
                    mLinearLayoutControlBar.setVisibility(View.GONE);
                    playLockedView.setVisibility(View.GONE);
                    break;
                case 1001:
                    playLockedView.setVisibility(View.GONE);
                    break;
                case 1002:
                    playLunBoNextView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private RelativeLayout mLinearLayoutControlBar, seekBarView;
    /**
     * Seek bar range: progress is in thousandths of the media duration. For example a position of
     * 900000 ms in a 3600000 ms stream gives 250.
     */
    private static final int DEFAULT_SEEKBAR_VALUE = 1000;
    /**
     * Current player, ijk or system depending on the decoder choice; null while no line is open.
     * openVideo assigns a new instance, and reSetSourceData, destroyMediaPlayer and the parser's
     * pauseVideo callback release it and set it back to null.
     */
    protected IMediaPlayer mMediaPlayer = null;
    /**
     * Height of the video area in portrait; onCreate replaces the 200 default with a 16:9 height
     * from the screen width, e.g. 1080 * 9 / 16 = 607.
     */
    private int playerHeight = 200;
    private AudioManager mAudioManager;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * name is the channel shown and highlighted in the channel lists; curProv is the group whose
     * channels are listed, read from deflist_table in initData and defaulted to the first group
     * when empty.
     */
    protected String name, curProv;
    protected String ename;
    /**
     * Line now being played. openVideo overwrites it with the address actually handed to the
     * player, after header blocks and decoder markers are removed.
     */
    String url;
    /**
     * Candidate lines of the current channel, indexed by curPosition; the error listener walks
     * forward through it and a channel tap replaces it with that channel's lines.
     */
    protected List<String> urls;
    private SurfaceHolder mSurfaceHolderVlc;
    private SurfaceView mSurfaceViewVlc;
    private GestureDetector mGestureDetector;
    /**
     * Volume values for the DLNA renderer, not the phone; setVolume stores what it sends and mute
     * restores defaultVolume when unmuting from 0.
     */
    private int defaultVolume = 20;
    private int currVolume = 20;
    private boolean isMute = false;
    private HtmlContentParser mHtmlContentParser;
    private TextView player_ratio,player_speed,player_track,player_decode;
    private TextView batteryPercentView;
    private BroadcastReceiver mIntentReceiver;
    private IntentFilter mIntentFilter;
    private WebView webView;
    /**
     * Lowercase hex digits indexed 0 to 15, used by getFileMD5 to print each digest byte as two
     * characters.
     */
    private final static String[] strHex = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    /**
     * matchedTime counts page resources whose URL contains the filter string during one htmlplay
     * parse; playback starts when it reaches matchTime. parseHtmlPlay resets matchedTime, while
     * matchTime keeps the last value a URL's matchTime option set, starting at 1.
     */
    private int matchedTime = 0;
    private int matchTime = 1;
    /**
     * Options from an htmlplay URL's action= field: onPageFinished starts the page's first video
     * when it contains play, and the capture step pauses it when it contains pause. Like
     * matchTime, it keeps its value until a later URL sets it.
     */
    private String action = "";
    private String htmlPlayUrl = "";

    /**
     * Set when the parse timeout fires; from then on onLoadResource stops the WebView on every
     * resource instead of matching it. parseHtmlPlay clears it before arming a new timeout.
     */
    boolean isWebViewParseTimeOut = false;
    /**
     * Finishes an htmlplay parse on the main thread. Message 1 means a stream address was
     * captured; message 2 is the timeout armed by parseHtmlPlay and cancelled by the first
     * matching resource.
     */
    private final Handler webViewParseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 开始播放
                    if (!TextUtils.isEmpty(htmlPlayUrl)) {
                        // After the captured address goes to the player, the WebView is navigated
                        // away from the parsed page.
                        openVideo(htmlPlayUrl);
                        webView.loadUrl("http://www.baidu.com");
                    }
                    webViewParseHandler.removeMessages(1);
                    break;
                case 2:
                    // On timeout the flag is set first so late resource loads are stopped, then a
                    // fixed fallback address is opened through reSetSourceData, which also
                    // releases any player still held.
                    isWebViewParseTimeOut = true;
                    reSetSourceData("http://www.baidu.com");
                    webViewParseHandler.removeMessages(2);
                    break;
            }
        }
    };

    //刷新设备列表
    public void refresh() {
        Toast.makeText(this, "开始刷新设备列表", Toast.LENGTH_SHORT).show();
        if (deviceAdapter == null) {
            deviceAdapter = new ClingDeviceAdapter(this);
            deviceListView.setAdapter(deviceAdapter);
        }
        deviceAdapter.refresh();
        Toast.makeText(this, "刷新设备列表成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posted when the set of DLNA devices changes; delivered on the main thread because the
     * handler touches views, and received only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceEvent event) {
        refresh();
    }

    /**
     * Renderer status updates: the state string is mirrored into ControlManager's CastState and
     * into the status text and pause box; a state not listed leaves both unchanged. The position
     * part below is handled separately and runs even when the state is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ControlEvent event) {
        AVTransportInfo avtInfo = event.getAvtInfo();
        if (avtInfo != null) {
            if (!TextUtils.isEmpty(avtInfo.getState())) {
                switch (avtInfo.getState()) {
                    case "PLAYING":
                        ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                        DLNAStatus.setText("正在播放中");
                        DLNAStatus.setTextColor(Color.WHITE);
                        DLNAPause.setChecked(false);
                        break;
                    case "PAUSED_PLAYBACK":
                        ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                        DLNAStatus.setText("播放暂停");
                        DLNAStatus.setTextColor(Color.WHITE);
                        DLNAPause.setChecked(true);
                        break;
                    case "STOPPED":
                        ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                        DLNAStatus.setText("连接中断");
                        DLNAStatus.setTextColor(Color.RED);
                        DLNAPause.setChecked(true);
                        break;
                    case "TRANSITIONING":
                        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
                        DLNAStatus.setText("投屏连接中");
                        DLNAStatus.setTextColor(Color.WHITE);
                        break;
                }
            }
            if (!TextUtils.isEmpty(avtInfo.getTimePosition())) {
                // Position divided by duration and scaled by 1000 gives the DLNA seek bar value in
                // thousandths. Example: a position of 1800 against a duration of 3600 (same unit)
                // gives 1800 * 1000 / 3600 = 500, half way. A duration of 0 (a live stream) gives 0.
                long total = VMDate.fromTimeString(avtInfo.getMediaDuration());
                long progress = total > 0 ? VMDate.fromTimeString(avtInfo.getTimePosition()) * 1000 / total : 0;
                dlnaSeekBar.setProgress((int) progress);
                DLNATime.setText(avtInfo.getTimePosition() + "/" + avtInfo.getMediaDuration());
            }
        }
    }

    /**
     * The first tick only records the device-wide received byte count. Each later tick, every 2 s,
     * shows the rate: the difference from the previous tick divided by 2 s and by 1024.
     */
    private void initNetSpeed() {
        this.mNetTask = new Runnable() {
            @Override
            public void run() {
                long currentTotalBytes = 0;
                if (mLastTotalBytes == 0) {
                    mLastTotalBytes = TrafficStats.getTotalRxBytes();
                } else {
                    currentTotalBytes = TrafficStats.getTotalRxBytes();
                    netSpeedView.setText(Long.toString(((currentTotalBytes - mLastTotalBytes) / 2048)) + "KB/S");
                    mLastTotalBytes = currentTotalBytes;
                }
                mNetSpeedHandler.postDelayed(mNetTask, 2000);
            }
        };
        mNetSpeedHandler.post(mNetTask);
    }
    /**
     * Overlay listing DLNA renderers; shown by scanDLNADevice, hidden after a device is chosen or
     * by a tap on the player.
     */
    private LinearLayout dlnaListView;
    /**
     * Set by parseLunBo so startMediaPlayer jumps into the current program by lunboBean.seek
     * seconds; the completion listener clears it before opening the next program.
     */
    private boolean needSeek  = false;//是否需要跳转进度
    private boolean isPlayLunBo = false;//是否播放轮播
    private String lunBoId;
    /**
     * Latest schedule response: current and next program URLs, titles, times and the seek offset
     * in seconds. updateLunBoBean sets it to null when a refresh request fails.
     */
    private LunboBean lunboBean;
    RelativeLayout allListView;
    private View playWaitingHintView, floatingWindowView, playLockedView, playLunBoNextView;
    RecyclerView deviceListView;
    private ClingDeviceAdapter deviceAdapter;
    private TextView DLNADeviceNameView, DLNAStatus,DLNATime;
    private RelativeLayout DLNAPlayingView;
    private ImageView playingCB, DLNADeviceRefresh;
    private SeekBar dlnaSeekBar;
    private TextView lunBoNextDateView, lunBoNextTitleView;
    private ImageView screen_cb;
    private CheckBox DLNAPause;
    /**
     * Duration of the open media in milliseconds, read in startMediaPlayer; under 1000 the media
     * is treated as live. The DLNA seek bar also scales by this value.
     */
    private long mDuration;
    /**
     * DLNA seek bar position in thousandths, stored when the thumb is released.
     */
    private int currProgress = 0;
    /**
     * Selected menu tab: 0 is the channel list, 1 the line list, higher values come from
     * addMenuItems in a subclass.
     */
    protected int curMenuPosition = 0;
    private List<String> sourceNameList = new ArrayList<>();
    /**
     * Index of the playing line in urls; reset to 0 when another channel is chosen.
     */
    int curPosition = 0;
    private ListView source_list_v, source_list_h, defChListViewV, defChListViewH, defProvListViewV, defProvListViewH;
    /**
     * Handles the per-row button of the vertical line list: the button's tag holds the row index
     * into urls, and that line is offered to a LAN receiver through searchMDns.
     */
    private final ChannelSourceAdapter1.Callback sendToDsdqCallback = new ChannelSourceAdapter1.Callback() {
        @Override
        public void click(View v) {
            int index = (int) v.getTag();
            final String playUrl = urls.get(index);
            searchMDns(playUrl);
        }
    };

    private RelativeLayout noDefView;
    private ChannelSourceAdapter mSourceAdapter;
    private ChannelSourceAdapter1 channelSourceAdapterV;

    private PlayListAdapterNew decodeAdapter, scaleAdapter, speedAdapter;
    private TrackAdapter trackAdapter;

    private DefChListAdapterV defChListAdapterV;
    private DefChListAdapterH defChListAdapterH;
    private ProvListAdapterV provAdapterV;
    private ProvListAdapterH provAdapterH;
    private int provPosition = 0;
    private int chPosition = 0;
    private List<DefChannelBean> defChList;
    private List<String> defProvList;
    private RelativeLayout defSourceViewV, defChannelViewV, defChannelViewH;
    /**
     * chid given to the next channel inserted during an import; it is only incremented, so a later
     * import in the same activity continues from where the previous one stopped.
     */
    private int startChId = 1;
    /**
     * Hides the volume/brightness overlay; endALGesture schedules its message 500 ms after the
     * finger lifts.
     */
    private Handler mDismissALHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mVolumeBrightnessLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Set on the first download progress event of a banner ad's app download.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * 横幅广告图片尺寸
     */
    private static final int BANNER_WIDTH = 600;
    private static final int BANNER_HEIGHT = 150;

    private boolean isLoadGdtAd = false;
    /**
     * Set when the banner ad request is started.
     */
    private boolean isLoadTTAd = false;
    /**
     * Screen lock: when true, gestures are ignored, a tap only toggles the lock button, and
     * onConfigurationChanged leaves the layout as it is.
     */
    private boolean isLocked;

    /**
     * Fires when the player reports the picture size, which can happen more than once for one
     * stream, and resizes the SurfaceView with the portrait (0) or landscape (2) layout chosen
     * from the requested orientation.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = (iMediaPlayer, width, height, sarNum, sarDen) -> {
        Log.d("RecommendPlayerActivity", "onVideoSizeChanged--> width :" + width + "height:" + height +
                "sarNum:" + sarNum + "sarDen:" + sarDen);
        IjkDefPlayerActivity.this.runOnUiThread(() -> {

        });
        System.out.println("测试调用顺序onVideoSizeChangedListener");
        // 视频宽高有效时按当前横竖屏调整SurfaceView大小
        if (width == 0 || height == 0) {
            return;
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            changeSurfaceSize(0);
        } else {
            changeSurfaceSize(2);
        }
    };

    //设置加载视频的准备监听，跟java播放MediaPlayer一个道理，prepareAsync执行完就会出发这个
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Playback starts first, then the track list used by the track picker is rebuilt from
            // scratch for the new stream.
            startMediaPlayer();

            ITrackInfo[] trackInfo = mp.getTrackInfo();
            trackBeanList.clear();//清空之前的轨道
            //音轨切换相关
            int audio = mp.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            //视频切换相关
            int video = mp.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
            //字幕切换相关
            int timedText = mp.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            Log.d("音轨切换---音频: ", "音频===>" + audio);
            Log.d("音轨切换---音频: ", "视频===>" + video);
            Log.d("音轨切换---音频: ", "字幕===>" + timedText);

            // index is the position in getTrackInfo's array, the same number selectTrack and
            // getSelectedTrack use, so a track is marked playing when its position equals the
            // selected audio, video or subtitle index.
            int index = 0;
            for (ITrackInfo iTrackInfo : trackInfo) {
                //是否正在播放
                boolean isPlaying = index == audio || index == video || index == timedText;
                TrackBean trackBean = null;
                //轨道显示名称
                String trackTempName = iTrackInfo.getInfoInline();
                // System-player track text embeds the framework TrackInfo class name, so
                // formatTrackName reduces it to type, mime and language; ijk text instead gets its
                // type words translated and its N/A fields dropped.
                if (iTrackInfo.getInfoInline().contains("android.media.MediaPlayer$TrackInfo")) {
                    trackTempName = formatTrackName(iTrackInfo.getInfoInline());
                } else {
                    trackTempName = iTrackInfo.getInfoInline()
                            .replace("AUDIO", "音频")
                            .replace("VIDEO", "视频")
                            .replace("TIMEDTEXT", "字幕")
                            .replace("N/A, ", "");
                }
                if (iTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    //音轨
                    Log.d("音轨切换---音频: ", index + "===>" + iTrackInfo.getInfoInline());
                    trackBean = new TrackBean(trackTempName,"AUDIO",index, isPlaying);
                } else if (iTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    //字幕
                    Log.d("音轨切换---字幕: ", index + "===>" + iTrackInfo.getInfoInline());

                    trackBean = new TrackBean(trackTempName,"TIMEDTEXT",index, isPlaying);
                } else if (iTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    Log.d("音轨切换---视频: ", index + "===>" + iTrackInfo.getInfoInline());
                    trackBean = new TrackBean(trackTempName,"VIDEO",index, isPlaying);
                } else {
                    Log.d("音轨切换---其他: ", index + "===>" + iTrackInfo.getInfoInline());
                    trackBean = new TrackBean(trackTempName,"OTHER",index, isPlaying);
                }
                trackBeanList.add(trackBean);
                index++;
            }

        }
    };

    /**
     * When a stream ends, a rotation moves on to its next program; anything else reopens the line
     * at curPosition, which restarts a live stream that ended.
     */
    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (isPlayLunBo && lunboBean != null) {
                needSeek = false;
                // reSetSourceData derives isPlayLunBo from the URL prefix, which clears it for a
                // plain next-program URL, so it is set back to true right after to keep following
                // the schedule.
                reSetSourceData(lunboBean.nextPlayUrl);
                isPlayLunBo = true;
                // The schedule refresh answers asynchronously, so the banner filled just below
                // shows the next-program fields of the bean already held.
                updateLunBoBean(); //到了下一个节目，重新获取轮播信息
                lunBoNextDateView.setText(lunboBean.nextStartDate + " ~ " + lunboBean.nextEndDate);
                lunBoNextTitleView.setText(lunboBean.nextTitle);
                playLunBoNextView.setVisibility(View.VISIBLE);
                mDelayHidingHandler.sendEmptyMessageDelayed(1002, 3000);
            } else {
                // Wraps an index past the end back to the first line, e.g. curPosition 3 with
                // three lines becomes 0, before reopening it.
                if (curPosition >= urls.size()) {
                    curPosition = 0;
                }
                if (urls.size() > 0) {
                    reSetSourceData(urls.get(curPosition));
                } else {
                    // No lines at all: the dialog's continue button just closes it, the exit
                    // button finishes the activity.
                    DialogUtils.getAlertDialog(IjkDefPlayerActivity.this, true)
                            .setTitle("播放失败").setMessage("抱歉，当前频道线路异常，暂停直播，请稍后重试！")
                            .setPositiveButton("继续", (dialog, which) -> {
                            })
                            .setNegativeButton("退出", (dialog, which) -> {
                                finish();
                            }).show();
                }
            }
        }
    };

    /**
     * Only rendering start and buffering start/end change the UI, by showing or hiding the waiting
     * hint; other events are logged. Returning true reports every event as handled.
     */
    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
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
                    Log.i(TAG, "====>MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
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

                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.i(TAG, "====>MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.i(TAG, "====>MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Log.i(TAG, "====>MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
            }
            return true;
        }
    };

    /**
     * Falls over to the next line on a player error. Example with three lines: errors at index 0
     * and 1 move to 1 and 2; an error at index 2 shows the failure dialog instead. Only the
     * landscape line list's highlight is moved here.
     */
    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int framework_err, int impl_err) {
            if (curPosition < urls.size() - 1) {
                curPosition++;
                String playUrl = urls.get(curPosition);
                reSetSourceData(playUrl);
                if (mSourceAdapter != null) {
                    mSourceAdapter.mCurrentIndex = curPosition;
                    mSourceAdapter.notifyDataSetChanged();
                }
            } else {
                DialogUtils.getAlertDialog(IjkDefPlayerActivity.this, true)
                        .setTitle("播放失败").setMessage("抱歉，当前频道线路异常，暂停直播，请稍后重试！")
                        .setPositiveButton("继续", (dialog, which) -> {
                        })
                        .setNegativeButton("退出", (dialog, which) -> {
                            finish();
                        }).show();
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate -->> percent:" + percent);
            // Kept for setProgress, which scales it by 10 into the seek bar's 0 to 1000 secondary
            // progress.
            mCurrentBufferPercentage = percent;
            Log.i("mediaplayer", "mediaplayer====>加载。。。" + percent);
            if (percent >= 100) {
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
        public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

        }
    };
    /**
     * Cleared when the URL itself forces a decoder through a kdsplayer or kdsipsign marker.
     */
    private boolean isChangeDecodeFromUser = true;
    private int mCurrentBufferPercentage;
    /**
     * True when the open media lasts at least 1 s, i.e. is not live; the speed picker refuses
     * changes otherwise.
     */
    private boolean isHUikan = false;
    private List<PlayBean> scaleBeanList = new ArrayList<>();
    /**
     * Aspect mode stored under the ratio preference: origin, full, 16:9 or 4:3. getScaleBeanList
     * reloads it from preferences.
     */
    public String curScale = "origin";
    private List<PlayBean> decodeBeanList = new ArrayList<>();
    private List<PlayBean> speedBeanList = new ArrayList<>();
    /**
     * Playback speed as text, compared by string with the entries of getSpeedBeanList to mark the
     * current one.
     */
    public String curSpeed = "1.0";

    /**
     * Decoder stored under the DECODE preference: ijk1 is ijk with MediaCodec, ijk0 ijk in
     * software, media the system player.
     */
    private String curDecode = "ijk1";
    /**
     * Tracks of the open stream with their playing flags; filled in onPrepared, rewritten by
     * updateTrackList and shown by the track picker's adapter.
     */
    List<TrackBean> trackBeanList = new ArrayList<>();

    /**
     * Share result: a completed share is counted in analytics and reported to the server; start,
     * error and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            countShare("自定义");
            shareOk();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
    /**
     * Code and message of the last share report response.
     */
    private int respCode;
    private String respMsg;

    /**
     * Order matters: initData must set urls and the battery filter before setData builds the lists
     * and onResume registers the receiver, and views must be found before anything uses them.
     * Playback itself starts later, from the surface callback set up in initializeControls, by
     * which time initHtmlContentParser has set the parser that openVideo needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_def_player);
        playerView=findViewById(R.id.def_player);
        playerHeight = MyApplication.SCREEN_WIDTH * 9 / 16;
        setAutoRotate();
        initData();
        initView();
        initAllListView();
        initializeControls();
        initHtmlContentParser();
        initDCZT();
        setData();

        showBanner();
    }

    /**
     * Reads the isAutoRotate preference: when set, the sensor picks among all four orientations;
     * otherwise the activity starts fixed in portrait.
     */
    private void setAutoRotate() {
        boolean isAutoRotate = (boolean) SharedPreferencesUtils.getParam(this, "isAutoRotate", false);
        if (isAutoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Sends an analytics event carrying the given name as its name attribute.
     */
    public void countAd(String event, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        MobclickAgent.onEvent(this, event, map);
    }

    /**
     * Shows the renderer list with a fresh adapter. Choosing a device stores it as the current
     * one; a line served from the local loopback address cannot be reached by the renderer and is
     * refused with a toast, while any other line stops local playback and is cast.
     */
    private void scanDLNADevice() {
        dlnaListView.setVisibility(View.VISIBLE);
        deviceAdapter = new ClingDeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(int position, Object item) {
                ClingDevice clingDevice = (ClingDevice) item;
                DeviceManager.getInstance().setCurrClingDevice(clingDevice);
                refresh();

                String playUrl = url;
                if (url.startsWith("http://127.0.0.1")) {
                    Toast.makeText(getBaseContext(), "当前线路不支持投屏", Toast.LENGTH_LONG).show();
                } else {
                    destroyMediaPlayer();
                    // Only the title and the line URL vary; the other fields are fixed metadata
                    // for the renderer.
                    remoteItem = new RemoteItem(name, "0", "91kds", 107362668L, "12:00:00", "1280x720", playUrl);
                    ClingManager.getInstance().setRemoteItem(remoteItem);
                    play();
                    initChListViewV();
                    // The local view goes back to a 220 dp portrait layout under the casting
                    // panel, and the landscape-only buttons are hidden.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(IjkDefPlayerActivity.this, 220));
                    mSurfaceViewVlc.setLayoutParams(lp);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    screen_cb.setImageDrawable(getResources().getDrawable(R.drawable.ic_full_screen));
                    chose_channel.setVisibility(View.GONE);
                    replace_source.setVisibility(View.GONE);
                    showNavigationBar();
                    DLNADeviceNameView.setText(clingDevice.getDevice().getDetails().getFriendlyName());
                    DLNAPlayingView.setVisibility(View.VISIBLE);
                    mLinearLayoutControlBar.setVisibility(View.GONE);
                    playWaitingHintView.setVisibility(View.GONE);
                }
                dlnaListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dispatches on the cast state: STOPED starts casting remoteItem, PAUSED resumes, PLAYING
     * pauses. TRANSITIONING, set while a new cast is pending, falls into the wait message so a
     * second request is not sent.
     */
    private void play() {
        if (ControlManager.getInstance().getState() == ControlManager.CastState.STOPED) {
            newPlayCastRemoteContent();
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED) {
            playCast();
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING) {
            pauseCast();
        } else {
            Toast.makeText(getBaseContext(), "正在连接设备，稍后操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resumes the renderer; the local CastState becomes PLAYING only when the renderer confirms,
     * and errors leave it unchanged.
     */
    private void playCast() {
        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                IjkDefPlayerActivity.this.runOnUiThread(() -> {
                });
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Pauses the renderer, with the same confirm-then-update rule as playCast.
     */
    private void pauseCast() {
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                IjkDefPlayerActivity.this.runOnUiThread(() -> {
                });
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Leaves casting: removes the renderer status callback, asks the renderer to stop, then
     * reopens the current line locally without waiting for the stop to be confirmed.
     */
    private void stop() {
        ControlManager.getInstance().unInitScreenCastCallback();
        stopCast();
        reSetSourceData(url);
    }

    /**
     * Converts a millisecond position into the renderer's time string with VMDate and asks it to
     * seek; the result is not acted on.
     */
    private void seekCast(long seekTime) {
        String target = VMDate.toTimeString(seekTime);
        ControlManager.getInstance().seekCast(target, new ControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void stopCast() {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                IjkDefPlayerActivity.this.runOnUiThread(() -> {
                });
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Flips the renderer's mute flag as ControlManager last recorded it. After a confirmed change
     * the flag is stored and the volume sent again; when the flag read before was muted and the
     * stored volume is 0, the volume returns to defaultVolume so unmuting is audible.
     */
    private void mute() {
        isMute = ControlManager.getInstance().isMute();
        ControlManager.getInstance().muteCast(!isMute, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setMute(!isMute);
                if (isMute && currVolume == 0) {
                    currVolume = defaultVolume;
                }
                setVolume(currVolume);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Clamps only the lower end: currVolume 1 minus a step of 2 gives -1, sent as 0. There is no
     * upper clamp here.
     */
    private void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        }
        currVolume = volume;
        Log.i("setVolume", "currVolume======>" + currVolume);
        ControlManager.getInstance().setVolumeCast(volume, new ControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                Log.i("setVolume", String.format("Set cast volume failed %s", msg));
            }
        });
    }

    /**
     * 新url投屏
     */
    private void newPlayCastRemoteContent() {
        // TRANSITIONING is set before the request so play() answers further taps with the wait
        // message until success sets PLAYING or an error sets STOPED.
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(remoteItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                // Starts the renderer status callbacks that stop() later removes with
                // unInitScreenCastCallback.
                ControlManager.getInstance().initScreenCastCallback();
                IjkDefPlayerActivity.this.runOnUiThread(() -> {
                });
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
            }
        });
    }

    /**
     * Event delivery for device and control events runs only while the activity is started; onStop
     * unregisters it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void parseHtmlPlay(String url) {
        webView = (WebView) findViewById(R.id.wv_def_player);
        // 创建webView的Client，并且在其方法中添加资源拦截事件
        String urlStr = url;
        // Pages under this channel-detail prefix get matchTime=2, so the second matching resource
        // is taken.
        if (urlStr.startsWith("htmlplay://https://m.gdtv.cn/tvChannelDetail/")) {
            urlStr = urlStr + "@@matchTime=2@@";
        }
        urlStr = urlStr.replace("htmlplay://", "");
        String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";
        String filterStr = ".m3u8?";
        matchedTime = 0;
        int timeOut = 10000;
        // The block is recognised only after the first character, as indexOf must be above 0, and
        // only the first block is parsed; the replaceAll below then strips every @@...@@ block
        // from the address loaded.
        if (urlStr.indexOf("@@") > 0) {
            String str = urlStr.substring(urlStr.indexOf("@@") + 2);
            String header = str.substring(0, str.indexOf("@@"));
            String[] headers = header.split("@");
            if (headers.length > 0) {
                for (String h : headers) {
                    if (h.startsWith("UA=")) {
                        userAgent = h.replace("UA=", "");
                    }
                    if (h.startsWith("filterStr=")) {
                        filterStr = h.replace("filterStr=", "");
                    }
                    if (h.startsWith("timeout=")) {
                        timeOut = Integer.parseInt(h.replace("timeout=", ""));
                    }
                    if (h.startsWith("matchTime=")) {
                        matchTime = Integer.parseInt(h.replace("matchTime=", ""));
                        Log.i("htmlplay", "匹配次数====>" + matchTime);
                    }
                    if (h.startsWith("action=")) {
                        action = h.replace("action=", "");
                        Log.i("htmlplay", "动作====>" + action);
                    }
                }
            }
        }
        String finalUrl = urlStr.replaceAll("@@.*?@@", "");
        webView.getSettings().setUserAgentString(userAgent);
        webView.loadUrl(finalUrl);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        WebViewClient client = new WebViewClient();
        webView.setWebViewClient(client);
        String finalFilterStr = filterStr;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (action.contains("play")) {
                    //播放视频
                    webView.loadUrl("javascript:var video=document.getElementsByTagName('video')[0]; video.play();");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (isWebViewParseTimeOut) { // 已经超时，不再处理
                    view.stopLoading();
                } else if (url.contains(finalFilterStr)) {
                    webViewParseHandler.removeMessages(2);
                    matchedTime++;
                    if (matchedTime == matchTime) {
                        view.stopLoading();
                        // The page address goes along as a Referer header, so the stream request
                        // names the page it was found on.
                        String header = "@@Referer=" + finalUrl + "@@";
                        htmlPlayUrl = "kdsvod://jshtml://" + url + header;
                        if (action.contains("pause")) {
                            //暂停视频
                            webView.loadUrl("javascript:var video=document.getElementsByTagName('video')[0]; video.pause();");
                        }
                        // showMediaUrl only posts message 1, so the player is opened from
                        // webViewParseHandler rather than inside this WebView callback.
                        showMediaUrl();
                    }
                }
            }
        });
        // The flag is cleared before the timeout is armed so resources of the new page are
        // matched; 10000 ms applies unless the URL gave a timeout.
        isWebViewParseTimeOut = false; //重置
        webViewParseHandler.sendEmptyMessageDelayed(2, timeOut);
    }

    @JavascriptInterface
    public void showMediaUrl() {
        Log.i("htmlplay", "showMediaUrl=====>" + htmlPlayUrl);
        webViewParseHandler.sendEmptyMessage(1);
    }

    /**
     * Callbacks from the HTML content parser, which takes over URLs for which needSecondParse
     * returns true: startVideo opens the address it found, pauseVideo releases the player, and
     * onError moves to the next line, wrapping from the last to the first (three lines at index 2
     * go to 0).
     */
    private void initHtmlContentParser() {
        mHtmlContentParser = new HtmlContentParser(this);
        mHtmlContentParser.addCallBack(new HtmlContentParser.CallBack() {
            @Override
            public void startVideo(String url) {
                System.out.println("HtmlContentParser>>startVideo:url" + url);
                openVideo(url);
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

            @Override
            public void onError() {
                curPosition++;
                if (curPosition == urls.size()) {
                    curPosition = 0;
                }
                String playUrl = urls.get(curPosition);
                reSetSourceData(playUrl);
            }
        });
    }

    /**
     * Builds the battery receiver; onResume registers it and onPause unregisters it. The battery
     * broadcast gives level and scale, e.g. 45 of 100 shows 45%.
     */
    private void initDCZT() {
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                float batteryPct = level / (float) scale;
                batteryPercentView.setText((int) (batteryPct * 100) + "%");
            }
        };
    }

    @Override
    protected void onResume() {
        // The battery broadcast is sticky, so registering delivers the current value right away
        // and the percentage is filled as soon as the activity resumes.
        registerReceiver(mIntentReceiver, mIntentFilter);
        super.onResume();
    }

    /**
     * Reads the channel from the intent. A missing urls extra becomes a single fixed fallback
     * address; an empty list is reloaded from the database by ename. The first line becomes url,
     * and the battery filter used by onResume is created here.
     */
    private void initData() {
        Intent intent = getIntent();
        ename = intent.getStringExtra("ename");
        name = intent.getStringExtra("name");
        urls = intent.getStringArrayListExtra("urls");
        DBHelper dbHelper = new DBHelper(this);
        if (urls == null) {
            urls = new ArrayList<>();
            urls.add("http://www.baidu.com");
        } else if (urls.size() < 1) {
            urls = dbHelper.getUrlsByEname(this, ename);
        }
        url = urls.get(curPosition);//默认第一条
        curProv = dbHelper.getDefProvByName("deflist_table", name);
        dbHelper.close();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * Finds the picker panels and their lists for speed, ratio, track and decode; hideAllList and
     * the init*List methods switch between them inside allListView.
     */
    private void initAllListView() {
        allListView = findViewById(R.id.all_list);
        pp_speed = findViewById(R.id.pp_speed);
        pp_scale = findViewById(R.id.pp_scale);
        pp_track = findViewById(R.id.pp_track);
        pp_decode = findViewById(R.id.pp_decode);
        list_speed = findViewById(R.id.list_speed);
        list_scale = findViewById(R.id.list_scale);
        list_track = findViewById(R.id.list_track);
        list_decode = findViewById(R.id.list_decode);
    }

    private void initView() {
        player_ratio = findViewById(R.id.player_ratio);
        player_ratio.setOnClickListener(this);
        player_speed =findViewById(R.id.player_speed);
        player_speed.setOnClickListener(this);
        player_track = findViewById(R.id.player_track);
        player_track.setOnClickListener(this);
        player_decode = findViewById(R.id.player_decode);
        player_decode.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_def_player);
        playWaitingHintView = findViewById(R.id.player_waiting_relative);
        playWaitingHintView.setVisibility(View.VISIBLE);
        playLunBoNextView = findViewById(R.id.player_lunbo_next);
        lunBoNextDateView = findViewById(R.id.lunbo_next_date);
        lunBoNextTitleView = findViewById(R.id.lunbo_next_title);
        screen_cb = findViewById(R.id.screen_cb);
        screen_cb.setOnClickListener(this);
        seekBarView = findViewById(R.id.control_seekbar);
        startTimeView = (TextView) findViewById(R.id.mediacontroller_time_current);
        endTimeView = (TextView) findViewById(R.id.mediacontroller_time_total);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(DEFAULT_SEEKBAR_VALUE);
        playingCB = (ImageView) findViewById(R.id.pasuse_cb);
        playingCB.setOnClickListener(this);
        findViewById(R.id.player_back).setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.player_time);
        netSpeedView = (TextView) findViewById(R.id.speed_net);
        // Starts the network speed sampler right away, so netSpeedView must be found before this
        // call.
        initNetSpeed();
        batteryPercentView = (TextView) findViewById(R.id.player_battery_percent);
        ImageView share = (ImageView) findViewById(R.id.player_share);
        share.setOnClickListener(this);
        ImageView dlna = (ImageView) findViewById(R.id.player_dlna);
        dlna.setOnClickListener(this);
        floatingWindowView = findViewById(R.id.ic_floating_window);
        floatingWindowView.setOnClickListener(this);
        defSourceViewH = (LinearLayout) findViewById(R.id.player_sourcelist);
        mLinearLayoutControlBar = (RelativeLayout) findViewById(R.id.player_control_bar);
        playLockedView = findViewById(R.id.player_locked_rel);
        CheckBox locked_ck = (CheckBox) findViewById(R.id.locked_ck);
        locked_ck.setOnClickListener(this);
        downloadButton = findViewById(R.id.player_download);
        downloadButton.setOnClickListener(this);
        replace_source = findViewById(R.id.replace_source);
        replace_source.setOnClickListener(this);
        chose_channel = findViewById(R.id.chose_channel);
        chose_channel.setOnClickListener(this);
        source_list_v = (ListView) findViewById(R.id.source_list_v);
        source_list_h = (ListView) findViewById(R.id.source_list);
        source_list_v.setCacheColorHint(0);
        source_list_h.setCacheColorHint(0);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Maximum music-stream volume, the scale onVolumeSlide maps a slide fraction onto.
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        defChannelViewV = findViewById(R.id.def_channel_v);
        defSourceViewV = findViewById(R.id.def_source_v);
        defChannelViewH = findViewById(R.id.def_channel_h);
        ll_menu = findViewById(R.id.ll_menu);
        hsv_menu = findViewById(R.id.hsv_menu);
        defProvListViewV = findViewById(R.id.def_prov_list);
        defChListViewV = findViewById(R.id.def_ch_list);
        defProvListViewH = findViewById(R.id.def_prov_list_h);
        defChListViewH = findViewById(R.id.def_ch_list_h);
        noDefView = findViewById(R.id.no_def);
        dlnaListView = (LinearLayout) findViewById(R.id.dlna_list);
        ((TextView) findViewById(R.id.top_name)).setText("设备列表");
        deviceListView = findViewById(R.id.device_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        deviceListView.setLayoutManager(manager);
        DLNAPlayingView = findViewById(R.id.player_dlna_playing);
        DLNADeviceNameView = findViewById(R.id.dlna_device_name);
        DLNAStatus = findViewById(R.id.dlna_status);
        TextView dlna_exit = findViewById(R.id.dlna_exit);
        ImageView dlna_vou = (ImageView) findViewById(R.id.dlna_vo_up);
        dlna_vou.setOnClickListener(this);
        ImageView dlna_vod = (ImageView) findViewById(R.id.dlna_vo_down);
        dlna_vod.setOnClickListener(this);
        dlna_exit.setOnClickListener(this);
        TextView dlna_change = findViewById(R.id.dlna_change_device);
        dlna_change.setOnClickListener(this);
        DLNADeviceRefresh = findViewById(R.id.dlna_device_refresh);
        DLNADeviceRefresh.setOnClickListener(this);
        DLNADeviceRefresh.setOnClickListener(this);
        DLNAPause = findViewById(R.id.dlna_pause);
        DLNAPause.setOnClickListener(this);
        DLNATime = findViewById(R.id.dlna_time);
        dlnaSeekBar = findViewById(R.id.dlna_seekbar);
        // DLNA seek bar: on release the thousandths position is turned into milliseconds with
        // mDuration, the local player's last duration, and sent to the renderer. Example: 250 with
        // 3600000 ms gives 900000 ms.
        dlnaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currProgress = seekBar.getProgress();
                Log.i("currProgress", "currProgress======>" + (mDuration * currProgress / 1000_000));
                DLNATime.setText(VMDate.toTimeString(mDuration * currProgress / 1000) + "/" + VMDate.toTimeString(mDuration));
                seekCast(mDuration * currProgress / 1000);
            }
        });
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregisterReceiver throws for a receiver that
        // is not registered, so the two calls must stay balanced.
        unregisterReceiver(mIntentReceiver);
        super.onPause();
    }

    /**
     * Ties the player to the SurfaceView's lifetime: the current line is opened when the surface
     * appears and the player released when it goes away, so coming back after the surface was
     * destroyed reopens playback.
     */
    private void initializeControls() {
        mSurfaceViewVlc = (SurfaceView) findViewById(R.id.player_surface_vlc);
        mSurfaceHolderVlc = mSurfaceViewVlc.getHolder();
        mSurfaceHolderVlc.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mSurfaceHolderVlc.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The first playback of the activity starts here, once a surface exists to draw
                // on.
                openVideo(url);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Decouple the holder from the player when the surface is destroyed
                destroyMediaPlayer();
            }
        });
    }

    /**
     * Shows the clock as HH:mm and schedules the next refresh through timeHandler in 30 s; the
     * menu is rebuilt on each call.
     */
    private void setData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time = simpleDateFormat.format(new java.util.Date());
        addMenuView();
        timeView.setText(time);
        timeHandler.sendEmptyMessageDelayed(1, 30000);
    }

    /**
     * 展示视频下方广告布局
     */
    private void showBanner() {
        // The banner loads only when the start configuration enables ads and its ttBanner value is
        // 100 or less.
        if (Utils.getStartBean(this).adStatus) {
            if (Utils.getStartBean(this).adBean.ttBanner <= 100) {//开启头条横幅
                loadZdyAdTT((FrameLayout) findViewById(R.id.banner_channel));//头条的自定义广告
            }
        }
    }

    /**
     * Rebuilds the tab strip: the two fixed tabs plus any a subclass adds. A tap greys the old
     * tab, switches content by index, then highlights and centres the new tab. Example: on a 1080
     * px wide screen, a 200 px tab at left 900 scrolls to 900 - (1080 - 200) / 2 = 460.
     */
    private void addMenuView() {
        ll_menu.removeAllViews();
        List<String> menuList = new ArrayList<>();
        menuList.add("频道");
        menuList.add("线路");
        addMenuItems(menuList);
        for (int i = 0; i < menuList.size(); i++) {
            final View menuView = LayoutInflater.from(IjkDefPlayerActivity.this).inflate(R.layout.player_menu_def, null);
            TextView menu = menuView.findViewById(R.id.player_menu);
            menu.setText(menuList.get(i));
            if (i == curMenuPosition) {
                menu.setTextColor(getResources().getColor(R.color.palyer_text_lan));
            } else {
                menu.setTextColor(getResources().getColor(R.color.palyer_text_hui));
            }
            ll_menu.addView(menuView);
            final int index = i;
            menuView.setOnClickListener(v -> {
                TextView unselect = ll_menu.getChildAt(curMenuPosition).findViewById(R.id.player_menu);
                unselect.setTextColor(getResources().getColor(R.color.palyer_text_hui));
                curMenuPosition = index;
                switch (index) {
                    case 0:
                        initChannelData("v");
                        break;
                    case 1:
                        initSourceViewV();
                        break;
                    default:
                        onMenuSelected(index);
                        break;
                }
                // Posted to the scroll view's queue so the tab's width and position are read after
                // the current work, not while the tabs are being added, when they are still 0.
                hsv_menu.post(() -> {
                    View childView = ll_menu.getChildAt(curMenuPosition);
                    TextView select = childView.findViewById(R.id.player_menu);
                    select.setTextColor(getResources().getColor(R.color.palyer_text_lan));
                    DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                    int screenWidth = outMetrics.widthPixels;
                    int tabWidth = childView.getWidth();
                    int tabLeft = childView.getLeft();
                    int scrollX = tabLeft - (screenWidth - tabWidth) / 2;
                    hsv_menu.scrollTo(scrollX, 0);
                });
            });
        }
        // The same centring for the selected tab when the strip is first built.
        hsv_menu.post(() -> {
            View childView = ll_menu.getChildAt(curMenuPosition);
            TextView select = childView.findViewById(R.id.player_menu);
            select.setTextColor(getResources().getColor(R.color.palyer_text_lan));
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            int screenWidth = outMetrics.widthPixels;
            int tabWidth = childView.getWidth();
            int tabLeft = childView.getLeft();
            int scrollX = tabLeft - (screenWidth - tabWidth) / 2;
            hsv_menu.scrollTo(scrollX, 0);
        });
        // The content below the strip follows the selected tab, so a rebuild keeps showing the
        // same list.
        if (curMenuPosition == 1) {
            initSourceViewV();
        } else {
            initChannelData("v");
        }
    }

    /**
     * Subclasses append their own tabs after 频道 and 线路; a tap on one of them calls
     * onMenuSelected with its index.
     */
    protected void addMenuItems(List<String> menuList) {
    }

    protected void onMenuSelected(int index) {
    }

    /**
     * Portrait line list: each URL gets a display name from SourceName.whichName. A row tap
     * reopens that line and moves the highlight; the row's button goes to sendToDsdqCallback
     * instead.
     */
    private void initSourceViewV() {
        defChannelViewV.setVisibility(View.GONE);
        defSourceViewV.setVisibility(View.VISIBLE);
        sourceNameList.clear();
        for (String url : urls) {
            String name = SourceName.whichName(url);
            sourceNameList.add(name);
        }
        channelSourceAdapterV = new ChannelSourceAdapter1(IjkDefPlayerActivity.this, urls, sourceNameList, sendToDsdqCallback);
        channelSourceAdapterV.mCurrentIndex = curPosition;
        source_list_v.setAdapter(channelSourceAdapterV);
        source_list_v.setOnItemClickListener((parent, view, position, id) -> {
            String url = (String) source_list_v.getItemAtPosition(position);
            reSetSourceData(url);
            curPosition = position;
            channelSourceAdapterV.mCurrentIndex = curPosition;
            channelSourceAdapterV.notifyDataSetChanged();
        });
    }

    /**
     * Looks for DNS-SD HTTP services. Only a service named "TV_HTTP_Service" on port 29191 is
     * probed and then sent the line. Only the last tap's search runs: it stops once that service
     * is found, at the next tap or in onDestroy.
     */
    private void searchMDns(String URLPLAY) {
        NsdManager nsdManager = (NsdManager) this.getSystemService(Context.NSD_SERVICE);
        // A previous search is stopped first, so at most one discovery listener is registered at a
        // time.
        stopMDns();
        nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                if (service.getServiceName().equals("TV_HTTP_Service")) {
                    // Discovery stops as soon as the named service appears; resolving it then
                    // gives the host and port.
                    stopMDns();
                    nsdManager.resolveService(service, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            // 获取设备的IP地址和端口号
                            String ipAddress = serviceInfo.getHost().getHostAddress();
                            int port = serviceInfo.getPort();
                            Log.i("局域网搜索", "搜索到的设备有：" + ipAddress+":"+port);
                            // 构建host
                            String host = ipAddress + ":" + port;
                            if (port == 29191) {
                                checkHost(host, URLPLAY);
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Cleared so stopMDns does not try to stop a discovery that never started.
                mDiscoveryListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        });
    }

    /**
     * Listener of the running discovery, or null when none runs; stopMDns needs it to stop
     * discovery.
     */
    private NsdManager.DiscoveryListener mDiscoveryListener;

    private void stopMDns() {
        if (mDiscoveryListener != null) {
            ((NsdManager) getSystemService(Context.NSD_SERVICE)).stopServiceDiscovery(mDiscoveryListener);
            mDiscoveryListener = null;
        }
    }

    /**
     * Probes the found receiver with a GET on its root before sending anything. Only a successful
     * response with a body records the isHaveDsdq flag and posts the line; a failure or error
     * status shows a not-found toast. Results reach the UI through a main-looper Handler.
     */
    public void checkHost(final String host, final String URLPLAY) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建OkHttpClient实例
                OkHttpClient client = new OkHttpClient();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // 构建一个Request对象
                Request request = new Request.Builder()
                        .url("http://" + host + "/")
                        .build();

                // 发送异步请求并获取响应
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "未找到可用设备", Toast.LENGTH_SHORT).show();// 处理请求失败的情况
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            // 在主线程中执行后续的操作
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferencesUtils.setParam(IjkDefPlayerActivity.this, "isHaveDsdq", true);
                                    sendPostRequest(host, URLPLAY);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "未找到可用设备", Toast.LENGTH_SHORT).show();// 在主线程中更新UI
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the line as the form field data, URL-encoded as UTF-8, to the receiver's /playUrl path
     * with 2 s connect, read and write limits. Example: a line a b&c is sent as data=a+b%26c. Only
     * a body equal to success shows the success toast; other bodies and error codes are just
     * printed.
     */
    private void sendPostRequest(String host, String inputData) {
        String url = "http://" + host + "/playUrl"; // 构建完整的URL
        String encodedData = null;
        try {
            encodedData = URLEncoder.encode(inputData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 创建请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "data=" + encodedData);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // 创建OkHttpClient并设置超时
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // 提示用户
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IjkDefPlayerActivity.this, "飞屏失败，局域网内未找到设备", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (result.equals("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IjkDefPlayerActivity.this, "飞屏成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    System.out.println("Response: " + result);
                } else {
                    System.out.println("Failed with response code: " + response.code());
                }
            }
        });
    }

    /**
     * Landscape line list, built the same way as the portrait one; mSourceAdapter is also updated
     * by the error listener when it switches line.
     */
    private void initSourceViewH() {
        sourceNameList.clear();
        for (String url : urls) {
            String name = SourceName.whichName(url);
            sourceNameList.add(name);
        }
        mSourceAdapter = new ChannelSourceAdapter(IjkDefPlayerActivity.this, urls, sourceNameList);
        mSourceAdapter.mCurrentIndex = curPosition;
        source_list_h.setAdapter(mSourceAdapter);
        source_list_h.setOnItemClickListener((parent, view, position, id) -> {
            String url = (String) source_list_h.getItemAtPosition(position);
            reSetSourceData(url);
            curPosition = position;
            mSourceAdapter.mCurrentIndex = curPosition;
            mSourceAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Loads the user's channel list from tvlist.txt on external storage into deflist_table, then
     * shows it in the portrait (v) or landscape (h) list. The file is imported again only when its
     * MD5 differs from the one stored under tvlistFileMd5; otherwise the table is shown as it is.
     * Without storage permission on Android 6 and later, or without the file, the empty view
     * appears.
     */
    protected void initChannelData(String layout) {
        defSourceViewV.setVisibility(View.GONE);
        defChannelViewV.setVisibility(View.VISIBLE);
        DBHelper dbHelper;
        String tvListPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt";
        File file = new File(tvListPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            noDefView.setVisibility(View.VISIBLE);
            Toast.makeText(IjkDefPlayerActivity.this, "无存储权限，无法读取自定义", Toast.LENGTH_SHORT).show();
        } else if (file.exists() && !file.isDirectory()) {
            String md5 = getFileMD5(tvListPath);
            Log.i("TvListLoadActivity", "文件md5=====>" + md5);
            String defmd5 = (String) SharedPreferencesUtils.getParam(IjkDefPlayerActivity.this, "tvlistFileMd5", "");
            // The new hash is stored before the import runs, so the next call skips the import
            // whether or not this one completes.
            if (!md5.equals(defmd5)) {
                Log.i("TvListLoadActivity", "=====>文件变化");
                SharedPreferencesUtils.setParam(IjkDefPlayerActivity.this, "tvlistFileMd5", md5);
                String code;
                try {
                    code = codeString(tvListPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    code = "GBK";
                }
                Log.i("TvListLoadActivity", "code=====>" + code);
                // 读取文件转换成字符
                try {
                    // A UTF-8 file is rewritten without its byte-order mark first, so the mark
                    // does not end up in the first channel's name.
                    if (code.equals("UTF-8")) {
                        trimBom(tvListPath);
                    }

                    FileInputStream fileInputStream = new FileInputStream(tvListPath);
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, code);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    try {
                        dbHelper = new DBHelper(this);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // The old rows are deleted before the transaction begins; the lines below
                        // are then written inside one transaction.
                        db.execSQL("delete from deflist_table");
                        db.beginTransaction();
                        // Line format: group|name,urls or name,urls. A line must split into
                        // exactly two parts on commas, so a URL containing a comma makes its line
                        // skipped. Example: News|Ch1,u1 inserts Ch1 in group News; a later Ch1,u2
                        // appends to give u1#@u2.
                        while ((line = bufferedReader.readLine()) != null) {
                            String[] info = line.split(",");
                            if (info.length == 2) {
                                String[] list = info[0].split("\\|");
                                String name, prov, urls;
                                if (list.length == 2) {
                                    // Single quotes are removed from group, name and URLs in the
                                    // grouped form only.
                                    prov = list[0].replace("'", "");
                                    name = list[1].replace("'", "");
                                    urls = info[1].replace("'", "");
                                    if (dbHelper.isNameInDef("deflist_table", name)) {
                                        String lastUrls = dbHelper.getDefUrlsByName("deflist_table", name);
                                        // A repeated name does not add a row: its URLs are joined
                                        // to the stored ones with #@, the separator a channel tap
                                        // splits on.
                                        db.execSQL("update deflist_table set urls=? where name=?", new String[]{lastUrls + "#@" + urls, name});
                                    } else {
                                        db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)", new String[]{startChId + "", name, prov, urls});
                                        startChId++;
                                    }
                                } else {
                                    // Lines without a group go to 未分类.
                                    name = info[0];
                                    urls = info[1];
                                    if (dbHelper.isNameInDef("deflist_table", name)) {
                                        String lastUrls = dbHelper.getDefUrlsByName("deflist_table", name);
                                        db.execSQL("update deflist_table set urls=? where name=?", new String[]{lastUrls + "#@" + urls, name});
                                    } else {
                                        db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)", new String[]{startChId + "", name, "未分类", urls});
                                        startChId++;
                                    }
                                }
                            }
                        }
                        bufferedReader.close();
                        db.setTransactionSuccessful(); //事务执行成功
                        db.endTransaction();
                        db.close();
                        dbHelper.close();
                        if (layout.equals("v")) {
                            initChListViewV();
                        } else {
                            initChListViewH();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("TvListLoadActivity", "=====>文件无变化");
                if (layout.equals("v")) {
                    initChListViewV();
                } else {
                    initChListViewH();
                }
            }
        } else {
            noDefView.setVisibility(View.VISIBLE);
            if (layout.equals("h")) {
                Toast.makeText(IjkDefPlayerActivity.this, "未检测到自定义文件", Toast.LENGTH_SHORT).show();
            }
            Log.i("TvListLoadActivity", "=====>文件不存在");
        }
    }

    /**
     * 获取文件的md5值
     */
    public static String getFileMD5(String filePath) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The whole file is read into memory for hashing.
            byte[] bytes = FileUtils.readFile(new File(filePath));
            byte[] digestBytes = digest.digest(bytes);

            // Each byte becomes two lowercase hex digits: a negative byte is shifted into 0..255
            // first, so -1 becomes 255 and prints ff, and 10 prints 0a. On a read or algorithm
            // error the digits built so far, possibly none, are returned.
            for (byte digestByte : digestBytes) {
                int v = digestByte;
                if (v < 0) {
                    v += 256;
                }
                int k = v / 16;
                int j = v % 16;
                sb.append(strHex[k]);
                sb.append(strHex[j]);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Rewrites the file at path in place without its UTF-8 byte-order mark, holding the whole body
     * in memory in between. It is only called when codeString reported UTF-8; a file without the
     * mark is written back unchanged.
     */
    public static void trimBom(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        InputStream in = getInputStream(fis);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] temp = new byte[1024 * 4];
        while (in.available() > 0) {
            int readLen = in.read(temp, 0, 1024 * 4);
            bo.write(temp, 0, readLen);
        }
        in.close();
        fis.close();
        bo.close();
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(bo.toByteArray());
        fos.close();
    }

    /**
     * Skips a UTF-8 byte-order mark at the start of the stream: a first byte other than EF is
     * pushed back so reading starts unchanged, the full EF BB BF mark is consumed, and EF BB
     * followed by another byte throws IOException.
     */
    public static InputStream getInputStream(InputStream in) throws IOException {
        PushbackInputStream testin = new PushbackInputStream(in);
        int ch = testin.read();
        if (ch != 0xEF) {
            // An empty file (-1) has nothing to push back.
            if (ch != -1) {
                testin.unread(ch);
            }
        } else if ((ch = testin.read()) != 0xBB) {
            testin.unread(ch);
            testin.unread(0xef);
        } else if ((ch = testin.read()) != 0xBF) {
            throw new IOException("错误的UTF-8格式文件");
        }
        return testin;
    }

    /**
     * 判断文件的编码格式
     *
     * @param fileName :file
     * @return 文件编码格式
     * @throws Exception
     */
    public static String codeString(String fileName) throws Exception {
        BufferedInputStream bin = new BufferedInputStream(
                new FileInputStream(fileName));
        // Packs the first two bytes into one 16-bit value, so only the start of a byte-order mark
        // is checked. For example, bytes EF BB give (0xEF << 8) + 0xBB = 0xEFBB, which maps to
        // UTF-8. Any prefix not listed is UTF-8 when the whole file decodes as UTF-8 (plain ASCII
        // too), otherwise GBK. That includes a file shorter than two bytes, where read() returns -1
        // and p becomes -257.
        int p = (bin.read() << 8) + bin.read();
        String code;
        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                try {
                    // A decoder from newDecoder reports malformed input instead of replacing it,
                    // so one invalid sequence anywhere in the file selects GBK.
                    StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(FileUtils.readFile(new File(fileName))));
                    code = "UTF-8";
                } catch (CharacterCodingException e) {
                    code = "GBK";
                }
        }
        bin.close();
        Log.d("Parseutil", "find text code ===>" + code);
        return code;
    }

    /**
     * Fills the portrait group and channel lists from deflist_table, selecting the current group
     * (or the first) and scrolling both lists to the current entries. A channel tap splits its
     * URLs on #@, plays the first and makes that channel current; a group tap reloads the shared
     * channel list and refreshes both orientations' adapters.
     */
    protected void initChListViewV() {
        DBHelper dbHelper = new DBHelper(this);
        defProvList = dbHelper.getDefProvs("deflist_table");
        if (defProvList.size() >= 1) {
            noDefView.setVisibility(View.GONE);
            if (curProv == null || curProv.equals("")) {
                curProv = defProvList.get(0);//默认第一条
            }
            defChList = dbHelper.getDefChByProv("deflist_table", curProv);
            dbHelper.close();
            for (int i = 0; i < defProvList.size(); i++) {
                if (defProvList.get(i).equals(curProv)) {
                    provPosition = i;
                    break;
                }
            }
            // chPosition keeps its previous value when the current name is not in this group.
            for (int i = 0; i < defChList.size(); i++) {
                if (defChList.get(i).name.equals(name)) {
                    chPosition = i;
                    break;
                }
            }
            provAdapterV = new ProvListAdapterV(defProvList, curProv);
            defProvListViewV.setAdapter(provAdapterV);
            provAdapterV.notifyDataSetChanged();
            defProvListViewV.setSelection(provPosition);
            defChListAdapterV = new DefChListAdapterV(defChList, name);
            defChListViewV.setAdapter(defChListAdapterV);
            defChListAdapterV.notifyDataSetChanged();
            defChListViewV.setSelection(chPosition);
            defProvListViewV.setOnItemClickListener((parent, view, position, id) -> {
                curProv = defProvList.get(position);
                defChList.clear();
                defChList.addAll(dbHelper.getDefChByProv("deflist_table", curProv));
                if (provAdapterV != null) {
                    provAdapterV.curProv = curProv;
                    provAdapterV.notifyDataSetChanged();
                }
                if (provAdapterH != null) {
                    provAdapterH.curProv = curProv;
                    provAdapterH.notifyDataSetChanged();
                }
                if (defChListAdapterV == null) {
                    defChListAdapterV = new DefChListAdapterV(defChList, name);
                }
                defChListAdapterV.notifyDataSetChanged();
                if (defChListAdapterH == null) {
                    defChListAdapterH = new DefChListAdapterH(defChList, name);
                }
                defChListAdapterH.notifyDataSetChanged();
            });
            defChListViewV.setOnItemClickListener((parent, view, position, id) -> {
                List<String> tmplist = new ArrayList<>();
                // Example: stored URLs u1#@u2 become the list u1, u2; u1 starts and curPosition
                // returns to 0.
                Collections.addAll(tmplist, defChList.get(position).urls.split("#@"));
                reSetSourceData(tmplist.get(0));
                name = defChList.get(position).name;
                ename = name;
                urls = tmplist;
                curPosition = 0;
                if (defChListAdapterH != null) {
                    defChListAdapterH.curName = name;
                    defChListAdapterH.notifyDataSetChanged();
                }
                if (defChListAdapterV != null) {
                    defChListAdapterV.curName = name;
                    defChListAdapterV.notifyDataSetChanged();
                }
            });
        } else {
            dbHelper.close();
            noDefView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Landscape counterpart: opens the landscape channel panel over the video, hiding the control
     * bar, and refills defChList in place so adapters holding the same list see the change. When
     * the table has no groups a toast explains the empty view.
     */
    private void initChListViewH() {
        DBHelper dbHelper = new DBHelper(this);
        defProvList = dbHelper.getDefProvs("deflist_table");
        if (defProvList.size() >= 1) {
            defChannelViewH.setVisibility(View.VISIBLE);
            mLinearLayoutControlBar.setVisibility(View.GONE);
            playLockedView.setVisibility(View.GONE);
            noDefView.setVisibility(View.GONE);
            if (curProv == null || curProv.equals("")) {
                curProv = defProvList.get(0);//默认第一条
            }
            defChList.clear();
            defChList.addAll(dbHelper.getDefChByProv("deflist_table", curProv));
            dbHelper.close();
            for (int i = 0; i < defProvList.size(); i++) {
                if (defProvList.get(i).equals(curProv)) {
                    provPosition = i;
                    break;
                }
            }
            for (int i = 0; i < defChList.size(); i++) {
                if (defChList.get(i).name.equals(name)) {
                    chPosition = i;
                    break;
                }
            }
            provAdapterH = new ProvListAdapterH(defProvList, curProv);
            defProvListViewH.setAdapter(provAdapterH);
            provAdapterH.notifyDataSetChanged();
            defProvListViewH.setSelection(provPosition);
            defChListAdapterH = new DefChListAdapterH(defChList, name);
            defChListViewH.setAdapter(defChListAdapterH);
            defChListAdapterH.notifyDataSetChanged();
            defChListViewH.setSelection(chPosition);
            defProvListViewH.setOnItemClickListener((parent, view, position, id) -> {
                curProv = defProvList.get(position);
                defChList.clear();
                defChList.addAll(dbHelper.getDefChByProv("deflist_table", curProv));
                if (provAdapterV != null) {
                    provAdapterV.curProv = curProv;
                    provAdapterV.notifyDataSetChanged();
                }
                if (provAdapterH != null) {
                    provAdapterH.curProv = curProv;
                    provAdapterH.notifyDataSetChanged();
                }
                if (defChListAdapterV == null) {
                    defChListAdapterV = new DefChListAdapterV(defChList, name);
                }
                defChListAdapterV.notifyDataSetChanged();
                if (defChListAdapterH == null) {
                    defChListAdapterH = new DefChListAdapterH(defChList, name);
                }
                defChListAdapterH.notifyDataSetChanged();
            });
            defChListViewH.setOnItemClickListener((parent, view, position, id) -> {
                List<String> tmplist = new ArrayList<>();
                Collections.addAll(tmplist, defChList.get(position).urls.split("#@"));
                reSetSourceData(tmplist.get(0));
                name = defChList.get(position).name;
                ename = name;
                urls = tmplist;
                curPosition = 0;
                if (defChListAdapterH != null) {
                    defChListAdapterH.curName = name;
                    defChListAdapterH.notifyDataSetChanged();
                }
                if (defChListAdapterV != null) {
                    defChListAdapterV.curName = name;
                    defChListAdapterV.notifyDataSetChanged();
                }
            });
        } else {
            dbHelper.close();
            noDefView.setVisibility(View.VISIBLE);
            Toast.makeText(IjkDefPlayerActivity.this, "未检测到自定义文件或者格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    //头条的自定义横幅广告
    private void loadZdyAdTT(FrameLayout frameLayout) {
        isLoadTTAd = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(BANNER_WIDTH, BANNER_HEIGHT)
                .build();
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
        //请求横幅广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                frameLayout.removeAllViews();
                Log.i("AD_DEMO", "ttBanner广告错误");
                countAd("toutiaoAd", "自定义横幅错误");
                frameLayout.removeAllViews();
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                if (ad == null) {
                    return;
                }

                // 获取广告view
                View bannerView = ad.getBannerView();
                //广告view为空
                if (bannerView == null) {
                    return;
                }
                //设置横幅广告的轮播间隔时间
                ad.setSlideIntervalTime(30 * 1000);
                // 把ttBannerView 放到自己的容器中
                frameLayout.removeAllViews();
                frameLayout.addView(bannerView);
                //设置广告互动监听回调
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        countAd("toutiaoAd", "自定义横幅点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        countAd("toutiaoAd", "自定义横幅展示");
                    }
                });
                //设置下载类广告的下载监听
                bindDownloadListener(ad);
                //dislike设置
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        //用户选择不喜欢原因后，移除广告展示
                        frameLayout.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });
            }
        });
    }

    /**
     * 下载监听
     */
    private void bindDownloadListener(TTBannerAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    //按屏幕宽度生成横幅布局参数，宽高比 6.4:1
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    private void parseLunBo(final String url) {
        isPlayLunBo = true;
        lunBoId = url.replace("lunbo://", "");
        OkHttpClientManager.getAsyn(NetConstant.LUNBO_PLAY + "?chId=" + lunBoId, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                openVideo("http://www.baidu.com");
            }

            @Override
            public void onResponse(String response) {
                try {
                    lunboBean = LunboBean.fromJSONData(response);
                    needSeek = true;
                    openVideo(lunboBean.curPlayUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the schedule again after a program ends. A failed request sets lunboBean to null, so
     * at the next completion the listener falls back to reopening the line at curPosition.
     */
    private void updateLunBoBean() {
        OkHttpClientManager.getAsyn(NetConstant.LUNBO_PLAY + "?chId=" + lunBoId, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                lunboBean = null;
            }

            @Override
            public void onResponse(String response) {
                try {
                    lunboBean = LunboBean.fromJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void openVideo(String url) {
        if (url == null || mSurfaceHolderVlc == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // url is stored before the early returns, so the address being resolved becomes the
        // current one even before a player exists.
        this.url = url;
        Map<String, String> headers = new HashMap<>();
        if (mHtmlContentParser.needSecondParse(url)) {
            return;
        }
        if (url.startsWith("htmlplay://")) {
            parseHtmlPlay(url);
            return;
        } else if (url.startsWith("lunbo://")) {
            parseLunBo(url);
            return;
        }
        Log.i(TAG, "播放URL" + url);
        if (this.url.startsWith("http://") || this.url.startsWith("https://")) {
            //防盗链请求头
            if (this.url.indexOf("@@") > 0) {
                String str = this.url;
                str = str.substring(str.indexOf("@@") + 2);
                String header = str.substring(0, str.indexOf("@@"));
                Log.i("header", "header====>" + header);
                String[] headerItems = header.split("@");
                if (headerItems.length > 0) {
                    for (String h : headerItems) {
                        String key = h.split("=")[0];
                        String value = h.substring(key.length() + 1);
                        Log.i("header", "header====>" + key + value);
                        headers.put(key, value);
                    }
                }
                // The default user agent is added unless the raw URL text mentions User-Agent
                // anywhere, for example in its own header block.
                if (!this.url.contains("User-Agent")) {
                    headers.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
                }
                this.url = this.url.replaceAll("@@.*?@@", "");
            } else {
                // An http(s) address without a block gets just the default user agent; other
                // schemes such as rtsp or rtmp get no headers.
                headers.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
            }
        }
        try {
            // Create a new media player and set the listeners
            String decode = (String) SharedPreferencesUtils.getParam(this, "DECODE", "ijk1");
            // The stored decoder choice is overridden by a marker in the URL: &kdsplayer=media,
            // ijk0 or ijk1, or a &kdsipsign= parameter, which requires ijk. The marker is removed
            // before the address is used.
            if (this.url.contains("&kdsplayer=media")) {
                decode = "media";
                this.url = this.url.replace("&kdsplayer=media", "");
                isChangeDecodeFromUser = false;
            } else if (this.url.contains("&kdsplayer=ijk0")) {
                decode = "ijk0";
                this.url = this.url.replace("&kdsplayer=ijk0", "");
                isChangeDecodeFromUser = false;
            } else if (this.url.contains("&kdsplayer=ijk1") || this.url.contains("&kdsipsign=")) {
                decode = "ijk1";
                this.url = this.url.replace("&kdsplayer=ijk1", "");
                isChangeDecodeFromUser = false;
            }
            if (decode != null && (decode.equals("ijk1") || decode.equals("ijk0"))) {
                if (decode.equals("ijk1")) {
                    Log.i("decode", "====>ijk硬解");
                } else {
                    Log.i("decode", "====>ijk软解");
                }
                IjkMediaPlayer ijkMediaPlayer = null;
                if (this.url != null) {
                    ijkMediaPlayer = new IjkMediaPlayer();
                    // RTSP is forced over TCP.
                    if (this.url.startsWith("rtsp")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                    }
                    if (this.url.contains("&kdsipsign=")) {
                        // 代理地址，可能经过加密
                        String ipsign = this.url.substring(this.url.indexOf("&kdsipsign=") + 11);
                        String aksign = ipsign.contains("&") ? ipsign.substring(0, ipsign.indexOf("&")) : ipsign;
                        String key = "YOUR_AES_KEY";

                        if (!aksign.contains(".") || !aksign.contains(":")) {
                            aksign = AesUtil.decrypt(aksign, key);
                        }
                        if (!aksign.startsWith("http")) {
                            aksign = "http://" + aksign;
                        }
                        if (!TextUtils.isEmpty(aksign) && aksign.length() > 7) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy", aksign);
                        }
                        // The parameter and its value are removed so the stream request goes out
                        // without them.
                        this.url = this.url.replaceAll("&kdsipsign=[^&]*", "");
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", "0");
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                    // Limits the protocols the ijk player may open to this list.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data,rtsp,mmsh,mmst,mms,rtmp");
                    // 软解关闭硬解码，否则开启
                    if (decode.equals("ijk0")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    }
                }
                mMediaPlayer = ijkMediaPlayer;
            } else {
                // Files under the app's tsfile folder are served to the system player through a
                // local HTTP address instead of as file paths.
                if (this.url.contains(getFilesDir().getPath() + "/tsfile/")) {
                    this.url = this.url.replace(getFilesDir().getPath() + "/tsfile/", "http://127.0.0.1:19192/live/tsfile/");
                }
                mMediaPlayer = new AndroidMediaPlayer();
                Log.i("decode", "====>系统播放器--" + this.url);
            }
            if (mMediaPlayer != null) {
                // Listeners are attached before prepareAsync so none of its callbacks are missed;
                // onPrepared then calls startMediaPlayer. On a data-source or prepare exception
                // the stack trace is printed and the new player stays assigned but unprepared.
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
                if (this.url != null) {
                    try {
                        mMediaPlayer.setDataSource(this, Uri.parse(this.url), headers);
                        mMediaPlayer.setDisplay(mSurfaceHolderVlc);
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Builds a label from a system-player track description: the type word found in the text (视频,
     * 音频 or 其他), then the text between mime= and the next comma and between language= and }, each
     * added after a comma when not empty.
     */
    private String formatTrackName(String infoInline) {
        String trackType = "其他";
        if (infoInline.contains("VIDEO")) {
            trackType = "视频";
        }else if (infoInline.contains("AUDIO")) {
            trackType = "音频";
        }
        String mime = Utils.getStringBetween(infoInline,"mime=",",");
        if(!TextUtils.isEmpty(mime)){
            trackType+=("," + mime);
        }
        String language = Utils.getStringBetween(infoInline,"language=","}");
        if(!TextUtils.isEmpty(language)){
            trackType+=("," + language);
        }
        return trackType;
    }

    //改变播放视频大小，type 0/1 为竖屏，2 为横屏
    protected void changeSurfaceSize(int type) {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.getVideoWidth() == 0 || mMediaPlayer.getVideoHeight() == 0) {
            return;
        }
        // The surface buffer is set to the video's own size; the view's layout size is then
        // computed from the real screen size and the ratio preference.
        mSurfaceViewVlc.getHolder().setFixedSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        //以屏幕的大小，重新设置SurfaceView的宽高
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String ratio = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        int h = -1;
        int w = -1;
        switch (type) {
            // Portrait keeps the view at playerHeight. full widens to the screen or the video
            // width, whichever is larger. For a ratio w:h the width shrinks to playerHeight * w /
            // h when the screen is relatively wider, and the view is centred. Example: screen
            // 1080, playerHeight 607, 4:3: 1080/607 is above 4/3, so the width becomes 607 * 4 / 3
            // = 809.
            case 0:
            case 1://竖屏
                lp.height = playerHeight;
                if (ratio != null) {
                    switch (ratio) {
                        case "full":
                            if (width > mMediaPlayer.getVideoWidth()) {
                                lp.width = width;
                            } else {
                                lp.width = mMediaPlayer.getVideoWidth();
                            }
                            break;
                        case "origin":
                            w = mMediaPlayer.getVideoWidth();
                            h = mMediaPlayer.getVideoHeight();
                            break;
                        case "16:9":
                            w = 16;
                            h = 9;
                            break;
                        case "4:3":
                            w = 4;
                            h = 3;
                            break;
                    }
                }
                if (w > 0 && h > 0) {
                    if (1.0 * width / playerHeight > 1.0 * w / h) {
                        width = playerHeight * w / h;
                    }
                    if (width > mMediaPlayer.getVideoWidth()) {
                        lp.width = width;
                    } else {
                        lp.width = mMediaPlayer.getVideoWidth();
                    }
                    lp.width = width;
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
                break;
            // Landscape full keeps the screen width and a height that is the larger of the
            // screen's and the video scaled to that width: a 1280x720 video on a 2340x1080 screen
            // gives 720 * 2340 / 1280 = 1316. For a ratio w:h the picture fits the screen height
            // when the screen is wider, e.g. 16:9 there gives 16 * 1080 / 9 = 1920 wide, centred,
            // and the height does not drop below the screen's.
            case 2://横屏
                if (ratio != null) {
                    switch (ratio) {
                        case "full":
                            lp.width = width;
                            int fullHeight = mMediaPlayer.getVideoHeight() * width / mMediaPlayer.getVideoWidth();
                            if (fullHeight > height) {
                                lp.height = fullHeight;
                            } else {
                                lp.height = height;
                            }
                            break;
                        case "origin":
                            w = mMediaPlayer.getVideoWidth();
                            h = mMediaPlayer.getVideoHeight();
                            break;
                        case "16:9":
                            w = 16;
                            h = 9;
                            break;
                        case "4:3":
                            w = 4;
                            h = 3;
                            break;
                    }
                }
                if (w > 0 && h > 0) {
                    int newHeight;
                    if (1.0 * width / height > 1.0 * w / h) {
                        width = w * height / h;
                        newHeight = height;
                    } else {
                        newHeight = h * width / w;
                    }
                    lp.width = width;
                    if (height > newHeight) {
                        lp.height = height;
                    } else {
                        lp.height = newHeight;
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                }
                break;
        }
        mSurfaceViewVlc.setLayoutParams(lp);
        mSurfaceViewVlc.invalidate();

    }

    /**
     * Starts playback and reads the duration. For a schedule's program the player jumps
     * lunboBean.seek seconds in, e.g. seek 600 goes to 600000 ms, only when the media is at least
     * that long. Media under 1 s hides the seek bar and download button and counts as live; longer
     * media shows its times and starts the one-second progress loop, removing a pending refresh
     * first so one loop runs.
     */
    protected void startMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mDuration = mMediaPlayer.getDuration();
            if (lunboBean != null && needSeek && mDuration >= lunboBean.seek * 1000) {
                mMediaPlayer.seekTo(lunboBean.seek * 1000);
            }
            if (mDuration < 1000) { //时长小于1s 属于直播
                seekBarView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                isHUikan = false;
            } else {
                seekBarView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                startTimeView.setText(TimeUtils.generateTime(mMediaPlayer.getCurrentPosition()));
                endTimeView.setText(TimeUtils.generateTime(mDuration));
                mDelayHidingHandler.removeMessages(MSG_SHOW_PROGRESS);
                mDelayHidingHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                isHUikan = true;
            }
        }
    }

    /*
     * release the media player in any state
     */
    protected void destroyMediaPlayer() {
        if (mMediaPlayer != null) {
            // The display is detached before release so the player no longer holds the surface.
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Opens the floating player once overlay drawing is allowed. For two manufacturers matched by
     * Build.MANUFACTURER the app-ops check and vendor settings are used; elsewhere, from Android 6
     * on, the system overlay setting is requested when missing.
     */
    private void showFloatWindow() {
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            requestPermission();
        } else if ("Meizu".equals(Build.MANUFACTURER)) {
            requestPermission();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, 12);
                } else {
                    startFloatPlay();
                }
            } else {
                startFloatPlay();
            }
        }
    }

    public void requestPermission() {
        // Starts the floating player when the overlay op is allowed, otherwise sends the user to
        // the permission settings.
        if (isFloatWindowOpAllowed(IjkDefPlayerActivity.this)) {
            startFloatPlay();
        } else {
            openSetting();
        }
    }

    /**
     * 检查悬浮窗权限是否已开启
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24); //AppOpsManager.OP_SYSTEM_ALERT_WINDOW
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Calls the hidden checkOp(int, int, String) overload by reflection with the app's uid and
     * package name. A reflection failure, a null manager or an API level below 19 all count as not
     * allowed.
     */
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager != null) {
                try {
                    int property = (Integer) manager.getClass()
                            .getDeclaredMethod("checkOp", int.class, int.class, String.class)
                            .invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                    return AppOpsManager.MODE_ALLOWED == property;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            Log.e("399", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Tries a vendor permission editor for this package first; when that activity does not exist,
     * falls back to the standard app details screen.
     */
    public void openSetting() {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Hands a copy of the line list, the current index, name and ename to the floating player with
     * type def, then finishes this activity.
     */
    private void startFloatPlay() {
        ArrayList<String> list = new ArrayList<>(urls);
        Intent intent = new Intent(IjkDefPlayerActivity.this, IjkFloatActivity.class);
        intent.putExtra("selected", curPosition);
        intent.putExtra("playlist", list);
        intent.putExtra("title", name);
        intent.putExtra("ename", ename);
        intent.putExtra("type", "def");
        startActivity(intent);
        finish();
    }

    /**
     * Shows the stored aspect mode's name in a toast; the layout is not changed here.
     */
    private void changeRatio() {
        String ratio = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        if (ratio != null) {
            switch (ratio) {
                case "full":
                    Toast.makeText(this, "全屏", Toast.LENGTH_SHORT).show();
                    break;
                case "origin":
                    Toast.makeText(this, "原始", Toast.LENGTH_SHORT).show();
                    break;
                case "16:9":
                    Toast.makeText(this, "16:9", Toast.LENGTH_SHORT).show();
                    break;
                case "4:3":
                    Toast.makeText(this, "4:3", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Sticky immersive mode: a swipe from the edge shows the bars briefly and they hide again by
     * themselves.
     */
    private void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Clearing the flags brings both bars back for the portrait layout.
     */
    private void showNavigationBar() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
    }

    private void goDownload(String pathName, String url) {
        if (SheQuActivity.isInstallApp(IjkDefPlayerActivity.this, "com.alrira.m3u8download")) {//这里需要安装此包名的app
            String info = "kds://m3u8download?name=" + pathName + "&url=" + Uri.encode(url);
            Intent i = new Intent();
            i.setData(Uri.parse(info));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            showDownloadApkDialog();
        }
    }

    private void showDownloadApkDialog() {
        DialogUtils.getAlertDialog(IjkDefPlayerActivity.this, true)
                .setTitle("下载提示").setMessage("下载视频需要安装下载器，是否安装？")
                .setPositiveButton("立即下载", (dialog, which) -> {
                    String apkUrl = Utils.getStartBean(IjkDefPlayerActivity.this).adBean.downloadApk.replace("apk://", "");
                    String apkName = "vdl-" + Utils.getNwTime() + ".apk";
                    UpdateManager mUpdateManager = new UpdateManager(IjkDefPlayerActivity.this, apkUrl, apkName);
                    mUpdateManager.showDownloadDialog();
                })
                .setNegativeButton("算了", (dialog, which) -> {
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlna_change_device:
                refresh();
                scanDLNADevice();
                break;
            case R.id.locked_ck:
                // Locking pins the orientation currently shown and hides the controls; unlocking
                // returns the orientation to UNSPECIFIED.
                isLocked = !isLocked;
                if (isLocked) {
                    lockScreenOrientation();
                    mLinearLayoutControlBar.setVisibility(View.GONE);
                } else {
                    unlockScreenOrientation();
                    mLinearLayoutControlBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dlna_pause:
                // The pause box toggles between resuming and pausing the renderer; in other cast
                // states the tap does nothing.
                if (ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED) {
                    playCast();
                } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING) {
                    pauseCast();
                }
                break;
            case R.id.dlna_device_refresh:
                refresh();
                break;
            case R.id.ic_floating_window:
                showFloatWindow();
                break;
            case R.id.dlna_vo_down:
                // The volume changes in steps of 2 and is then sent to the renderer.
                setVolume(currVolume - 2);
                break;
            case R.id.dlna_vo_up:
                setVolume(currVolume + 2);
                break;
            case R.id.dlna_exit:
                DLNAPlayingView.setVisibility(View.GONE);
                stop();
                break;
            case R.id.player_back:
                // In landscape the back button first returns to portrait; only in portrait does it
                // close the activity.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            case R.id.player_download:
                goDownload(name, url);
                break;
            case R.id.player_dlna:
                playLockedView.setVisibility(View.GONE);
                mLinearLayoutControlBar.setVisibility(View.GONE);
                scanDLNADevice();
                break;
            case R.id.pasuse_cb:
                if (mMediaPlayer == null) {
                    break;
                }
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    playingCB.setImageDrawable(getResources().getDrawable(R.drawable.playing));
                } else if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    playingCB.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                }
                break;
            case R.id.screen_cb:
                // Uses the actual configuration rather than the requested orientation, so the
                // toggle follows what is on screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.player_ratio:
                Log.i(TAG, "画面比例");
                initScaleList();
                break;
            case R.id.player_speed:
                Log.i(TAG, "倍速播放");
                initSpeedList();
                break;
            case R.id.player_track:
                Log.i(TAG, "音轨播放");
                initTrackList();
                break;
            case R.id.player_decode:
                Log.i(TAG, "解码");
                initDecodeList();
                break;
            // The landscape line panel replaces the control bar until the next tap on the player.
            case R.id.replace_source:
                defSourceViewH.setVisibility(View.VISIBLE);
                mLinearLayoutControlBar.setVisibility(View.GONE);
                playLockedView.setVisibility(View.GONE);
                initSourceViewH();
                break;
            case R.id.chose_channel:
                initChannelData("h");
                break;

            case R.id.player_share:
                UMImage image = new UMImage(this, R.drawable.ic_launcher);
                String shareLink = Utils.getStartBean(this).shareBean.shareLink;
                if (shareLink == null || shareLink.equals("")) {
                    shareLink = "http://www.share.example/share.html";
                }
                // A token of exactly four underscore-separated parts contributes its second part
                // as the uid parameter, e.g. a_b_c_d adds ?uid=b.
                String token = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
                String fuid = "";
                if (!TextUtils.isEmpty(token) && token.split("_").length == 4) {
                    fuid = token.split("_")[1];
                }
                if (!TextUtils.isEmpty(fuid)) {
                    shareLink = shareLink + "?uid=" + fuid;
                }
                String shareTitle = Utils.getStartBean(this).shareBean.shareTitle;
                if (shareTitle == null || shareTitle.equals("")) {
                    shareTitle = "悠兔电视,数千个电视频道直播尽在掌握!";
                }
                String shareDesc = Utils.getStartBean(this).shareBean.shareDesc;
                if (shareDesc == null || shareDesc.equals("")) {
                    shareDesc = "下载悠兔电视,收看自定义频道直播，打造自己的专属手机电视！";
                }
                UMWeb umWeb = new UMWeb(shareLink);
                umWeb.setTitle(shareTitle);
                umWeb.setThumb(image);
                umWeb.setDescription(shareDesc);
                new ShareAction(this).withMedia(umWeb)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .open();
                break;
        }

    }

    /**
     * Counts a share under the shareCount event with the given name.
     */
    public void countShare(String event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", event);
        MobclickAgent.onEvent(this, "shareCount", map);
    }

    /**
     * 分享成功后上报
     */
    private void shareOk() {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(IjkDefPlayerActivity.this, NetConstant.SHARE_OK), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(IjkDefPlayerActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    respCode = respBean.code;
                    respMsg = respBean.msg;
                    // A response code of 1000 clears the stored userToken; the server message is
                    // shown whenever the response parses.
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(IjkDefPlayerActivity.this, "userToken", "");
                    }
                    Toast.makeText(IjkDefPlayerActivity.this, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can finish share flows started from this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While unlocked, the gesture detector sees the event first and a handled event returns at
     * once. A press then toggles overlays: when locked only the lock button, hidden again after 5
     * s; when unlocked, unless the casting panel is up, the landscape panels close and the control
     * bar toggles, with the lock button added in landscape. An unlocked press also closes the
     * device and picker lists; lifting a finger ends a volume or brightness slide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLocked) {
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isLocked) {
                    if (playLockedView.getVisibility() != View.VISIBLE) {
                        playLockedView.setVisibility(View.VISIBLE);
                        delayHidingControlBar(1001);
                    } else {
                        playLockedView.setVisibility(View.GONE);
                    }
                } else {
                    if (DLNAPlayingView.getVisibility() != View.VISIBLE) {
                        defSourceViewH.setVisibility(View.GONE);
                        defChannelViewH.setVisibility(View.GONE);
                        if (mLinearLayoutControlBar.getVisibility() != View.VISIBLE) {
                            mLinearLayoutControlBar.setVisibility(View.VISIBLE);
                            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                playLockedView.setVisibility(View.VISIBLE);
                            }
                            delayHidingControlBar(1000);
                        } else {
                            mLinearLayoutControlBar.setVisibility(View.GONE);
                            playLockedView.setVisibility(View.GONE);
                        }
                    }
                    if (dlnaListView.getVisibility() == View.VISIBLE) {
                        dlnaListView.setVisibility(View.GONE);
                    }
                    allListView.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                endALGesture();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手势结束 黑色半透明背景消失
     */
    private void endALGesture() {
        // Resetting both to -1 makes the next slide read fresh starting values; the overlay hides
        // 500 ms later, and another lift within that time restarts the delay.
        mVolume = -1;
        mBrightness = -1f;
        mDismissALHandler.removeMessages(0);
        mDismissALHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 滑动调节音量
     */
    private void onVolumeSlide(float percent) {
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // percent is the fraction of screen height dragged, scaled to the volume range, added to
        // the starting volume and clamped. Example: max 15, start 5, a drag up of 0.2 gives 5 + 3
        // = 8, and the bar width is the full width times 8 / 15.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动调节亮度
     */
    private void onBrightnessSlide(float percent) {
        // A screenBrightness of -1 means the window follows the system setting; it is taken as 0.5
        // so the slide has a starting point. The result is clamped to 0.01..1.0, e.g. 0.5 plus a
        // 0.3 slide gives 0.8.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }

            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 从消息队列中删除指定消息，并在5秒后重新发送此消息
     *
     * @param model 消息类型
     */
    private void delayHidingControlBar(int model) {
        mDelayHidingHandler.removeMessages(model);
        Message msg = mDelayHidingHandler.obtainMessage(model);
        mDelayHidingHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Stops the clock, overlay, network and parse timers, the LAN search and the player, then
     * destroys the WebView; an exception there is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHtmlContentParser != null) {
            mHtmlContentParser.release();
        }
        timeHandler.removeMessages(1);
        mDelayHidingHandler.removeCallbacksAndMessages(null);
        mNetSpeedHandler.removeCallbacks(mNetTask);
        webViewParseHandler.removeCallbacksAndMessages(null);
        stopMDns();
        destroyMediaPlayer();
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                System.out.println("后台no kills");
            }
        }

    }

    /**
     * Switches to another address: isPlayLunBo follows the new URL's prefix, the old player is
     * stopped and released before openVideo builds the new one, and the waiting hint stays until
     * rendering starts or buffering ends.
     */
    protected void reSetSourceData(String item) {
        isPlayLunBo = item.startsWith("lunbo://");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        openVideo(item);
        playWaitingHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display rotation picks the layout: 90 and 270 are treated as landscape, 0 and 180 as
        // portrait, and for 180 and 270 the player view is turned 180 degrees. While locked
        // nothing changes.
        if (!isLocked) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    playerView.setRotation(0);
                    Log.i("屏幕旋转", "正向竖屏");
                    changeVH(false);
                    break;
                case Surface.ROTATION_90:
                    playerView.setRotation(0);
                    Log.i("屏幕旋转", "正向横屏");
                    changeVH(true);
                    break;
                case Surface.ROTATION_180:
                    playerView.setRotation(180);
                    Log.i("屏幕旋转", "反向竖屏");
                    changeVH(false);
                    break;
                case Surface.ROTATION_270:
                    playerView.setRotation(180);
                    Log.i("屏幕旋转", "反向横屏");
                    changeVH(true);
                    break;
            }
        } else {
            Log.i("屏幕旋转", "锁定");
        }
    }

    /**
     * Pins the orientation currently shown, portrait or landscape.
     */
    private void lockScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Switches the controls between orientations. Landscape fills the screen, shows the
     * floating-window, ratio, track, speed, decode, channel and line buttons plus time and
     * battery, and hides the system bars. Portrait reloads the portrait channel list, returns to
     * playerHeight, hides those extras and restores the bars. Both end with changeSurfaceSize for
     * the matching orientation.
     */
    private void changeVH(boolean flag) {
        if (flag) {//横屏
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playLockedView.setVisibility(View.VISIBLE);
            setBatteryViewIsHiding(false);
            if (mSurfaceViewVlc != null) {
                mSurfaceViewVlc.setLayoutParams(lp);
                floatingWindowView.setVisibility(View.VISIBLE);
                player_ratio.setVisibility(View.VISIBLE);
                player_track.setVisibility(View.VISIBLE);
                player_speed.setVisibility(View.VISIBLE);
                player_decode.setVisibility(View.VISIBLE);
                chose_channel.setVisibility(View.VISIBLE);
                replace_source.setVisibility(View.VISIBLE);
                screen_cb.setImageDrawable(getResources().getDrawable(R.drawable.ic_half_screen));
                hideNavigationBar();
            }
            changeSurfaceSize(2);
        } else {//竖屏
            initChListViewV();
            playLockedView.setVisibility(View.GONE);
            setBatteryViewIsHiding(true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
            if (mSurfaceViewVlc != null) {
                mSurfaceViewVlc.setLayoutParams(lp);
                floatingWindowView.setVisibility(View.GONE);
                player_ratio.setVisibility(View.GONE);
                player_track.setVisibility(View.GONE);
                player_speed.setVisibility(View.GONE);
                player_decode.setVisibility(View.GONE);
                chose_channel.setVisibility(View.GONE);
                replace_source.setVisibility(View.GONE);
                screen_cb.setImageDrawable(getResources().getDrawable(R.drawable.ic_full_screen));
                showNavigationBar();
            }
            changeSurfaceSize(1);
        }
    }

    /**
     * 设置电池页面视图隐藏或可见
     *
     * @param flag true 隐藏
     */
    public void setBatteryViewIsHiding(boolean flag) {
        if (flag) {
            timeView.setVisibility(View.GONE);
            batteryPercentView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            batteryPercentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Speed picker. On live media a choice is refused with a toast; otherwise a speed not already
     * marked is applied to the player and the list rebuilt so the mark moves.
     */
    private void initSpeedList() {
        hideAllList();
        pp_speed.setVisibility(View.VISIBLE);
        mDelayHidingHandler.removeMessages(1);
        mDelayHidingHandler.sendEmptyMessageDelayed(1, 5000);
        speedBeanList.clear();
        speedBeanList.addAll(getSpeedBeanList());
        speedAdapter = new PlayListAdapterNew(speedBeanList, IjkDefPlayerActivity.this);
        list_speed.setAdapter(speedAdapter);
        list_speed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PlayBean bean = speedBeanList.get(position);
                Log.i("speed", "speed===>" + bean.name + "-" + bean.url);
                if (isHUikan) {
                    curSpeed = bean.url;
                    if (!bean.isPlaying) {
                        mMediaPlayer.setSpeed(Float.parseFloat(curSpeed));
                        speedBeanList.clear();
                        speedBeanList.addAll(getSpeedBeanList());
                        speedAdapter.notifyDataSetChanged();
                        mDelayHidingHandler.removeMessages(1003);
                        mDelayHidingHandler.sendEmptyMessageDelayed(1003, 5000);
                    }
                } else {
                    Toast.makeText(IjkDefPlayerActivity.this, "直播中不支持倍速播放", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fixed speeds from 2.0 down to 0.75; the entry equal to curSpeed as text is marked playing,
     * so 1.0 is marked by default.
     */
    public List<PlayBean> getSpeedBeanList() {
        List<PlayBean> speedBeanList = new ArrayList<>();
        String[] speeds = new String[]{"2.0", "1.75", "1.5", "1.25", "1.0", "0.75"};
        for (int i = 0; i < speeds.length; i++) {
            String speed = speeds[i];
            Log.i("speed", "curSpeed:" + curSpeed + "-" + "speed1:" + speed);
            PlayBean bean = new PlayBean(speed + "X", speed, speed.equals(curSpeed) ? true : false);
            speedBeanList.add(bean);
        }
        return speedBeanList;
    }

    /**
     * Reopens the current line so openVideo reads the new DECODE preference. url already holds the
     * address without decoder markers, so the stored choice is not overridden on this reopen.
     */
    private void changeDecode() {
        reSetSourceData(url);
    }

    /**
     * Ratio picker: the choice is saved under ratio and applied at once with the layout for the
     * orientation actually shown.
     */
    private void initScaleList() {
        hideAllList();
        pp_scale.setVisibility(View.VISIBLE);
        mDelayHidingHandler.removeMessages(1);
        mDelayHidingHandler.sendEmptyMessageDelayed(1, 5000);
        scaleBeanList.clear();
        scaleBeanList.addAll(getScaleBeanList());
        scaleAdapter = new PlayListAdapterNew(scaleBeanList, IjkDefPlayerActivity.this);
        list_scale.setAdapter(scaleAdapter);
        list_scale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curScale = scaleBeanList.get(position).url;
                SharedPreferencesUtils.setParam(IjkDefPlayerActivity.this, "ratio", curScale);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeSurfaceSize(2);
                } else {
                    changeSurfaceSize(1);
                }
                scaleBeanList.clear();
                scaleBeanList.addAll(getScaleBeanList());
                scaleAdapter.notifyDataSetChanged();
                mDelayHidingHandler.removeMessages(1003);
                mDelayHidingHandler.sendEmptyMessageDelayed(1003, 5000);
            }
        });
    }

    /**
     * Decoder picker: the choice is saved under DECODE and the line reopened to apply it.
     */
    private void initDecodeList() {
        hideAllList();
        pp_decode.setVisibility(View.VISIBLE);
        mDelayHidingHandler.removeMessages(1);
        mDelayHidingHandler.sendEmptyMessageDelayed(1, 5000);
        decodeBeanList.clear();
        decodeBeanList.addAll(getDecodeBeanList());
        decodeAdapter = new PlayListAdapterNew(decodeBeanList, IjkDefPlayerActivity.this);
        list_decode.setAdapter(decodeAdapter);
        list_decode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curDecode = decodeBeanList.get(position).url;
                SharedPreferencesUtils.setParam(IjkDefPlayerActivity.this, "DECODE", curDecode);
                changeDecode();
                decodeBeanList.clear();
                decodeBeanList.addAll(getDecodeBeanList());
                decodeAdapter.notifyDataSetChanged();
                mDelayHidingHandler.removeMessages(1003);
                mDelayHidingHandler.sendEmptyMessageDelayed(1003, 5000);
            }
        });
    }

    /**
     * Resets the picker area: hides the control bar, lock button and the four panels and shows
     * their container, so the caller can then show one panel.
     */
    private void hideAllList() {
        mLinearLayoutControlBar.setVisibility(View.GONE);
        playLockedView.setVisibility(View.GONE);
        pp_speed.setVisibility(View.GONE);
        pp_scale.setVisibility(View.GONE);
        pp_track.setVisibility(View.GONE);
        pp_decode.setVisibility(View.GONE);
        allListView.setVisibility(View.VISIBLE);
    }

    /**
     * Track picker over trackBeanList as filled in onPrepared; a tap switches the player's track
     * and updates the list's playing marks.
     */
    private void initTrackList() {
        hideAllList();
        pp_track.setVisibility(View.VISIBLE);
        mDelayHidingHandler.removeMessages(1);
        mDelayHidingHandler.sendEmptyMessageDelayed(1, 5000);
        trackAdapter = new TrackAdapter(trackBeanList, IjkDefPlayerActivity.this);
        list_track.setAdapter(trackAdapter);
        list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.i("音频筛选", "===>" + "选中" + position);
                selectTrack(position);
                updateTrackList(position);
                mDelayHidingHandler.removeMessages(1);
                mDelayHidingHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
    }

    /**
     * track is the list row, equal to the player's track index because onPrepared adds tracks in
     * player order. An unselected track is selected, a selected one deselected; either way the
     * player pauses, switches, seeks back to where it was and resumes.
     */
    public void selectTrack(int track) {
        //音轨切换相关
        int audio = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        Log.i("音轨切换", "当前音轨是" + audio);
        //视频切换相关
        int video = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        Log.i("音轨切换", "当前视频是" + video);
        //字幕切换相关
        int timedText = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        Log.i("音轨切换", "当前视频是" + video);
        if (audio != track && video != track && timedText != track) {
            mMediaPlayer.pause();

            long currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.selectTrack(track);
            Log.d("音轨切换: ", "选中后的音频是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
            Log.d("音轨切换: ", "选中后的视频是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO));
            Log.d("音轨切换: ", "选中后的字幕是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayer.start();
        }else {

            Toast.makeText(this,"当前音频或者视频正在播放",Toast.LENGTH_SHORT).show();
            Log.i("音轨切换","当前音频或者视频正在播放");
            mMediaPlayer.pause();

            long currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.deselectTrack(track);
            Log.d("音轨切换: ", "选中后的音频是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
            Log.d("音轨切换: ", "选中后的视频是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO));
            Log.d("音轨切换: ", "选中后的字幕是===>" + mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayer.start();
        }
    }
    /**
     * Rebuilds the playing marks: tapping a playing track clears its mark; tapping another marks
     * it and clears the mark of a playing track of the same type. Example: audio rows 1 (playing)
     * and 2, tapping 2 marks 2 and clears 1. Changed rows are replaced by new TrackBean objects.
     */
    private void updateTrackList(int position){
        TrackBean trackBean = trackBeanList.get(position);
        List<TrackBean> trackBeanListNew = new ArrayList<>();
        if (trackBean.isPlaying){
            for (int i = 0; i < trackBeanList.size(); i++) {
                TrackBean bean = trackBeanList.get(i);
                if (i==position){
                    Log.i("音轨","第"+i+"个取消播放");
                    bean = new TrackBean(bean.name,bean.type,bean.index,false);
                }else {
                    Log.i("音轨","第"+i+"个不变"+ bean.isPlaying);
                }
                trackBeanListNew.add(bean);

            }
        }else {
            for (int i = 0; i < trackBeanList.size(); i++) {
                TrackBean bean = trackBeanList.get(i);

                if (i==position){
                    Log.i("音轨","第"+i+"个正在播放");
                    bean = new TrackBean(bean.name,bean.type,bean.index,true);
                }else if (bean.type.equals(trackBean.type) && bean.isPlaying){
                    Log.i("音轨","第"+i+"个取消播放");
                    bean = new TrackBean(bean.name,bean.type,bean.index,false);
                }else {
                    Log.i("音轨","第"+i+"个不变"+ bean.isPlaying);
                }
                trackBeanListNew.add(bean);

            }
        }
        trackBeanList.clear();
        trackBeanList.addAll(trackBeanListNew);
        trackAdapter.notifyDataSetChanged();

    }

    /**
     * Ratio entries in display order origin, full, 16:9, 4:3, with the stored one (default full)
     * marked; curScale is refreshed from preferences on the way.
     */
    public List<PlayBean> getScaleBeanList() {
        List<PlayBean> scaleBeanList = new ArrayList<>();
        curScale = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        String[] ratios = new String[]{"origin", "full", "16:9", "4:3"};
        for (int i = 0; i < ratios.length; i++) {
            String ratio = ratios[i];
            String ratioName = "原始";
            switch (ratio) {
                case "full":
                    ratioName = "全屏";
                    break;
                case "16:9":
                    ratioName = "16:9";
                    break;
                case "4:3":
                    ratioName = "4:3";
                    break;
            }
            PlayBean bean = new PlayBean(ratioName, ratio, ratio.equals(curScale) ? true : false);
            scaleBeanList.add(bean);
        }
        return scaleBeanList;
    }

    /**
     * Decoder entries ijk1, ijk0, media with the stored one (default ijk1) marked; curDecode is
     * refreshed from preferences on the way.
     */
    public List<PlayBean> getDecodeBeanList() {
        List<PlayBean> decodeBeanList = new ArrayList<>();
        curDecode = (String) SharedPreferencesUtils.getParam(this, "DECODE", "ijk1");
        String[] decodes = new String[]{"ijk1", "ijk0", "media"};
        for (int i = 0; i < decodes.length; i++) {
            String decode = decodes[i];
            String decodeName = "ijk硬解";
            switch (decode) {
                case "ijk0":
                    decodeName = "ijk软解";
                    break;
                case "media":
                    decodeName = "系统播放器";
                    break;
            }
            PlayBean bean = new PlayBean(decodeName, decode, decode.equals(curDecode) ? true : false);
            decodeBeanList.add(bean);
        }
        return decodeBeanList;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * While the user drags, only the time label previews the target, e.g. 250 of 1000 on a 3600000
     * ms stream shows 900000 ms; the seek happens on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        String seekTime = TimeUtils.generateTime(mDuration * progress / DEFAULT_SEEKBAR_VALUE);
        startTimeView.setText(seekTime);
    }

    /**
     * Seeks only while playing; the target is mDuration times the thumb's thousandths.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            long time = mDuration * seekBar.getProgress() / DEFAULT_SEEKBAR_VALUE;
            mMediaPlayer.seekTo(Integer.parseInt("" + time));
            Log.i("seek", "seek1====>" + time);
        }
    }

    /**
     * Moves the seek bar to the current position in thousandths and sets the buffered part, e.g.
     * 900000 of 3600000 ms gives 250 and 40% buffered gives 400. A duration of 0 leaves the main
     * progress as it was.
     */
    private void setProgress() {
        if (mMediaPlayer == null) {
            return;
        }

        long currentPosition = mMediaPlayer.getCurrentPosition();
        long duration = mDuration;
        if (duration > 0) {
            // use long to avoid overflow
            long pos = DEFAULT_SEEKBAR_VALUE * currentPosition / duration;
            seekBar.setProgress((int) pos);
        }
        int percent = mCurrentBufferPercentage;
        seekBar.setSecondaryProgress(percent * 10);
        startTimeView.setText(TimeUtils.generateTime(currentPosition));
    }

    /**
     * Turns vertical drags at the screen edges into volume or brightness changes: a drag starting
     * in the right fifth adjusts volume, one in the left fifth brightness, and the middle does
     * nothing. The amount is the distance moved up as a fraction of screen height, e.g. 400 px up
     * on a 2000 px tall screen gives 0.2.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Scrolls missing either event are consumed without effect.
            if (e1 == null || e2 == null) {
                return true;
            }

            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int windowWidth = dm.widthPixels;//屏幕宽度
            int windowHeight = dm.heightPixels;//屏幕高度
            if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
                onVolumeSlide((mOldY - y) / windowHeight);
            else if (mOldX < windowWidth / 5.0)// 左边滑动
                onBrightnessSlide((mOldY - y) / windowHeight);


            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Double taps are consumed so they do nothing.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

}
