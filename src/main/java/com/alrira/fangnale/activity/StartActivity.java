/*
 * Runs the launch screen: it seeds a cached start configuration, probes IPv6 in the background,
 * races the known API hosts for the status endpoint and keeps the first host that answers. The
 * winning reply is decrypted into the static startBean, then either a deep-link Uri on the
 * launching intent sends the user straight to a player, browser or list screen, or a fixed chain
 * runs. That chain refreshes the channel package into SQLite when needed, refreshes the script
 * package when needed, optionally shows a splash ad, and finally opens the main screen through
 * next. Versions, the chosen host and the configuration persist in SharedPreferences, and the
 * static startBean, desc and timeMiss fields expose results to other screens. Most failures along
 * the chain fall through to the following step instead of stopping.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.StartBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.APPUtils;
import com.alrira.fangnale.utils.AesUtil;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.DialogUtils;
import com.alrira.fangnale.utils.FileUtil;
import com.alrira.fangnale.utils.Logger;
import com.alrira.fangnale.utils.NativeEncrypt;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.UnZipUtil;
import com.alrira.fangnale.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    /**
     * Assigned only in initConfig1 from the decrypted server reply, so it stays null if the host
     * race never succeeds or decryption throws.
     */
    public static StartBean startBean;
    /**
     * Filled from preferences in onCreate so a cached value is visible at once, then replaced by
     * the server's desc in initConfig1.
     */
    public static String desc;
    private TextView tv;
    private ViewGroup container;

    private boolean isShowTTAd = false;
    private boolean isShowGdtAd = false;

    /**
     * Server clock minus device clock in seconds; e.g. serTime 5000 with the device at 4990 gives
     * 10. It stays 0 until initConfig1 succeeds.
     */
    public static long timeMiss = 0;
    /**
     * Static defaults that nothing in this class changes.
     */
    public static String imei = "123456";
    public static String provLoc = "广东";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);

        Log.i("启动速度测试","开启时间"+new Date().getTime());

        tv = findViewById(R.id.tv);
        tv.setText("正在获取配置参数...");

        String version = APPUtils.getVersionName(this);
        TextView tvVersion = findViewById(R.id.version);
        tvVersion.setText("v"+version);
        // Read before any network work, so it reflects the previous successful start until
        // initConfig1 overwrites it.
        desc = (String) SharedPreferencesUtils.getParam(this, "desc", "");
        String str = (String) SharedPreferencesUtils.getParam(this,"startStr","");
        // On a first launch nothing is cached, so the built-in JSON configuration is stored as
        // startStr; later reads have this fallback until initConfig1 replaces it with the
        // decrypted server reply.
        if (str==null||str.equals("")){
            str="{\"serTime\":1732866456,\"sourceVersion\":20241114,\"sourceName\":\"channel_ktvjsnd-20241114.zip\",\"qqCode\":\"YOUR_QQ_GROUP_KEY\",\"banChannels\":\"\\ufeff屏蔽频道1,屏蔽频道2,深圳卫视,深圳卫视HD,深圳都市,深圳电视剧,深圳财经生活,深圳娱乐,深圳体育健康,深圳少儿,深圳公共,深圳国际,深圳宝安,深圳龙岗,深圳宜和购物,深圳移动电视,深圳众创TV,天津卫视,天津卫视HD,湖南卫视,湖南卫视HD\",\"adStatus\":true,\"playStatus\":\"1\",\"jsVersion\":166,\"jsUrl\":\"http:\\/\\/downloads.example\\/js\\/js-20241115.zip\",\"updateData\":{\"apkVersion\":232,\"apkUrl\":\"http:\\/\\/updates.example\\/apk\\/utu-2.3.2-001.apk\",\"updateTitle\":\"版本更新\",\"updateDesc\":\"悠兔电视2.3.2发布\\n1.修复画面比例设置失效的问题\\n2.优化其他细节\\n3.版本2.3.1即将在本周日暂停服务，请尽快升级到最新版\\n如果无法安装新版本，请点击社区公告的链接下载apk文件，卸载旧版本后安装\\n\\n是否下载？\",\"forceUpdate\":false},\"adData\":{\"adTitle\":\"为您推荐\",\"adDesc\":\"过年人情红包太多记不住，礼上往来APP来帮你\\n1.91看电视官方出品，使用更放心\\n2.高效记录人情往来，自动计算更方便\\n3.随时随地可查看，不怕再忘记\\n4.所有记录一目了然，无需翻看礼金簿\\n\\n是否下载？\",\"adType\":\"apk:\\/\\/http:\\/\\/downloads.example\\/apk\\/lswl-1.2-002.apk\",\"adButton\":\"立即下载\",\"adPackage\":\"com.alrira.lswl\",\"adVersion\":0,\"adCompany\":\"sz\",\"zjAdBanner\":false,\"zjAdChaPin\":false,\"toutiaoAd\":\"95,95,50,100,95,100\",\"adViewAd\":\"0,0,0,0,0,0\",\"downloadApk\":\"http:\\/\\/downloads.example\\/apk\\/m3u8xz-1.0-002.apk\",\"epgChaPinNum\":10,\"playChaPinNum\":60,\"changeChaPinNum\":10},\"shareData\":{\"shareLink\":\"http:\\/\\/share.example\",\"shareTitle\":\"\",\"shareDesc\":\"\"},\"llqData\":{\"homePage\":\"http:\\/\\/portal.example\\/html\\/dh\\/\",\"asMain\":false,\"showInput\":\"no\"},\"hostsData\":[\"https:\\/\\/api-one.example\",\"https:\\/\\/api-two.example\"],\"userToken\":\"\",\"desc\":\"湖南省联通\"}";
            SharedPreferencesUtils.setParam(this,"startStr",str);
        }

        /*
         * 测试ipv6
         */
        testIpv6();




        // Starts the host race directly; the storage-permission request in
        // checkAndRequestPermission is not part of this path.
        goPermission();


    }
    /**
     * Runs on its own thread, so the probe never delays the host race, and its only effect is the
     * ipv6Support preference, "yes" or "no".
     */
    private void testIpv6() {
        Thread thread = new Thread(){
            @Override
            public void run() {
                String url = "http://ipv6.lookup.test-ipv6.com/ip/?callback=_jqjsp&asn=1&testdomain=test-ipv6.com&testname=test_asn6";
                // Two-second timeouts keep the probe short when the IPv6 host is unreachable.
                OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(2, TimeUnit.SECONDS)
                        .writeTimeout(2, TimeUnit.SECONDS);
                OkHttpClient client = httpBuilder.build();
                Request.Builder requestBuilder = new Request.Builder().url(url);
                Request request = requestBuilder.build();
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    int code = response.code();
                    String result = response.body().string();
                    // Any HTTP 200 counts as support; the body is only logged.
                    if (code==200){
                        SharedPreferencesUtils.setParam(StartActivity.this,"ipv6Support","yes");
                        Logger.d("支持ipv6"+result);
                    }else{
                        SharedPreferencesUtils.setParam(StartActivity.this,"ipv6Support","no");
                        Logger.d("不支持ipv6"+result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SharedPreferencesUtils.setParam(StartActivity.this,"ipv6Support","no");
                    Logger.e("不支持ipv6"+e.toString());
                }
            }
        };
        thread.start();

    }


    private void goPermission(){
        /*
         *  初始化配置参数，获取当前最快的服务器地址
         */
        initConfig();

    }
    /**
     * Builds the list of hosts to race and schedules the race off the main thread, because
     * testServerSpeed blocks while it waits for the requests.
     */
    private void initConfig(){
        /*
         * 配置域名列表
         */
        List<String> listHost = new ArrayList<String>();
        StartBean startBean = Utils.getStartBean(this);
        // The two fallback hosts guarantee a non-empty list, which testServerSpeed depends on for
        // its thread-pool size.
        if(startBean.hostList!=null&&startBean.hostList.size()>0){
            listHost.addAll(startBean.hostList);
        }else{
            listHost.add("https://api-one.example");
            listHost.add("https://api-two.example");
        }

        /*
         * 延迟500毫秒后在后台线程测试服务器速度（它最多等待10秒）
         */
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The race runs on a plain thread because testServerSpeed blocks for up to 10 seconds
            // in awaitTermination.
            new Thread(() -> testServerSpeed(listHost)).start();
        },500);

    }
    /*
     * 测试服务器速度
     */

    private void testServerSpeed(
            List<String> listHost
    ){
        // One thread per host so all requests start together; a size of zero would make
        // newFixedThreadPool throw, which initConfig rules out.
        ExecutorService executor = Executors.newFixedThreadPool(listHost.size());
        // A latch with count 1 serves as a one-shot flag: the task that brings it to zero owns the
        // result, and every other task sees zero and backs off.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS);
        // One shared client with 3-second connect, read and write timeouts bounds how long a dead
        // host can hold its thread.
        OkHttpClient client =  httpBuilder.build();

        // Every started call is recorded here, guarded by synchronizing on the list itself, so the
        // winning task can cancel the others.
        List<Call> calls = new ArrayList<>();

        for(String host:listHost){
            executor.submit(() -> {
                // 如果计数已经为0（即已经有一个请求成功），则不再执行任何操作
                if (countDownLatch.getCount() == 0) {
                    return;
                }

                // Builds the status URL with the start parameters, then swaps the configured host
                // for the one being tested.
                String url = ApiUtils.addStartParams(this,NetConstant.STATUS).replace(NetConstant.HOST,host);
                Log.i("测试服务器速度","请求的地址： "+url);
                Call call = client.newCall(new Request.Builder().url(url).build());
                synchronized (calls) {
                    calls.add(call);
                }
                try(Response response = call.execute()){
                    if(response.isSuccessful()&&response.body()!=null){
                        String result = response.body().string();
                        // 只认第一个成功的服务器
                        synchronized (countDownLatch) {
                            if (countDownLatch.getCount() == 0) {
                                return;
                            }
                            countDownLatch.countDown();
                        }
                        // The preference write, NetConstant.setHost and initConfig1 are posted to
                        // the UI thread because initConfig1 goes on to touch views and start
                        // activities.
                        runOnUiThread(() -> {
                                Log.i("测试服务器速度","最快返回结果的服务器是 "+host);
                                Log.i("测试服务器速度","返回结果"+new Date().getTime());
                                Log.i("测试服务器速度","结果是 "+result);
                                SharedPreferencesUtils.setParam(this,"fastHead",host);
                                NetConstant.setHost(host);
                                initConfig1(result);
                        });
                        // 请求成功，取消其他请求
                        synchronized (calls) {
                            for (Call c : calls) {
                                if (!c.isExecuted()||!c.isCanceled()) {
                                    c.cancel();
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Only failures of calls that were not cancelled by the winner are printed.
                    if (!call.isCanceled()) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // shutdown accepts no new tasks but lets the submitted ones finish; awaitTermination then
        // blocks this background thread for up to 10 seconds.
        executor.shutdown();
        try {
            // The no-network dialog appears only when all tasks ended within 10 seconds and none
            // succeeded; if tasks are still running at the deadline, nothing is shown from here.
            if(executor.awaitTermination(10,TimeUnit.SECONDS)){
                if(countDownLatch.getCount()>0){
                    runOnUiThread(() -> {
                        Log.e("测试服务器速度","所有服务器均失败，无法获取任何响应");
                        noNetDialog();
                    });
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /*
     * 初始化头条广告
     */
    private void TTAdInit(){
        //初始化TTAdSdk
        TTAdSdk.init(this,buildConfig(),new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int i, String s) {

            }
        });
        // The init callbacks are empty, so an init failure produces no visible effect.
        TTAdSdk.getAdManager();

    }
    /**
     * Fixed SDK settings passed to TTAdSdk.init; asyncInit lets the SDK initialise without holding
     * the caller.
     */
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("悠兔电视")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(true)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .asyncInit(true)
                .build();
    }
    /**
     * Checks only the external-storage write permission; when granted it goes straight to
     * initConfig, otherwise request code 1024 ties the answer to onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，直接初始化配置
        if (lackedPermission.size() == 0) {
            initConfig();
        } else {
            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns true for an empty array, since there is no denial to find.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each of the three branches calls initConfig, so a denial only changes the log line;
        // later external writes in saveZdy then fail into goNext.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED){
            initConfig();
        }else if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            initConfig();
        } else {
            initConfig();
            Log.i("权限","用户未授权存储权限");

        }
    }
    /**
     * Takes the encrypted status reply from the winning host, stores and parses it, and then
     * decides where the launch goes next.
     */
    public void initConfig1(String str) {
        try {
            //解密部分
            str =  AesUtil.decrypt2024(str, NativeEncrypt.getSalt());
            // The decrypted JSON replaces the cached startStr, so the next launch starts from this
            // configuration even if its own host race fails.
            SharedPreferencesUtils.setParam(this,"startStr",str);
            startBean = StartBean.fromJSONData(str);

            long time = new Date().getTime()/1000;
            // Device time is converted from milliseconds to seconds to match serTime before the
            // difference is taken.
            timeMiss = startBean.serTime-time;
            SharedPreferencesUtils.setParam(this,"userToken",startBean.userToken);
            SharedPreferencesUtils.setParam(this,"desc",startBean.desc);
            desc = startBean.desc;

            // A data Uri means the app was opened from a link, and its type, url and name query
            // parameters choose the target instead of the normal chain.
            Uri uri = getIntent().getData();
            if(uri!=null){
                String type = uri.getQueryParameter("type");
                String url = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("name");

                // A Uri without a type parameter makes this switch throw on null, and the catch
                // below turns that into goNext.
                switch (type){
                    case "live":
                        gotoLive(url,title);
                        finish();
                        break;
                    case "vod":
                        gotoVod(url,title);
                        finish();
                        break;
                    case "chid":
                        gotoChid(url,title);
                        finish();
                        break;
                    // zdy does not finish here; writeTxtToFile finishes the activity on success or
                    // continues with goNext on failure.
                    case "zdy":
                        saveZdy(url);
                        break;
                    case "save":
                        saveUrl(url,title);
                        finish();
                        break;
                    case "action":
                        goActivity(url);
                        finish();
                        break;
                    case "web":
                        Intent i = new Intent(this,BrowserActivity.class);
                        i.putExtra("webUrl",url);
                        i.putExtra("userAgent","self");
                        startActivity(i);
                        finish();
                        break;
                    // An unknown type falls back to the normal chain without downloading a new
                    // channel package.
                    default:
                        goNext();
                        break;
                }

            }else{
                // The stored sourceVersion is written by download's onResponse, so a larger server
                // value means a newer package exists.
                int sourceVersion = (int) SharedPreferencesUtils.getParam(this,"sourceVersion",0);
                if(Utils.getStartBean(this).sourceVersion>sourceVersion){
                    Log.i("Start","====>节目源版本号有更新");
                    downloadSource();
                }else{
                    // Even with a current version, fewer than two channel rows triggers a
                    // re-download, which also retries a package whose import rolled back.
                    DBHelper dbHelper = new DBHelper(this);
                    int chNum = dbHelper.getChNum();
                    dbHelper.close();
                    if(chNum<2){
                        downloadSource();
                    }else{
                        goNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 解密失败或链接缺参数时按缓存的配置继续
            goNext();
        }
    }

    /**
     * Decides whether the script package must be fetched before the main screen.
     */
    private void goNext(){
        int jsVersion = (int) SharedPreferencesUtils.getParam(this,"curJsVersion",0);

        String jsPath = getFilesDir().getPath()+"/encrypt_root.js";
        File jsFile = new File(jsPath);

        // A newer server jsVersion or a missing encrypt_root.js forces the download; e.g. stored
        // 165 with server 166 downloads, while stored 166 with the file present goes to goMain.
        if(Utils.getStartBean(this).jsVersion>jsVersion||!jsFile.exists()){
            downloadParse();
        }else{
            goMain();
        }
    }

    /*
     * 显示开屏广告或进入主界面
     */
    private void goMain(){

        // The status text is hidden before the splash container can show an ad.
        tv.setVisibility(View.GONE);

        // The splash shows only when ads are enabled and ttSplash is at most 100; e.g. 95 shows
        // the ad, 101 goes straight to next.
        if(Utils.getStartBean(this).adStatus && Utils.getStartBean(this).adBean.ttSplash<=100){
            //显示广告
            container = (ViewGroup) findViewById(R.id.splash_container);
            showTTSplash();
        }else{
            next();
        }
    }
    /**
     * Armed by onResume and cleared by onPause, so a deferred jump only happens while the activity
     * is in front.
     */
    private boolean canJump = false;
    /**
     * The first call only arms canJump; a second call while it is still armed goes on to next.
     */
    private void gdtNext(){
        if (canJump) {
            next();
        } else {
            canJump = true;
        }
    }
    /**
     * 设置一个变量来控制当前开屏页面是否应该跳转到下一个页面。这样做的原因是开屏页一进入，就立刻进入了下一个页面;
     * 等开屏页自动倒计时完毕后，就不会再进入下一个页面了。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops a jump from firing while another screen, such as an ad landing
        // page, is in front.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // next runs here only if canJump was set true after the last onPause; the flag is re-armed
        // afterwards in either case.
        if (canJump) {
            next();
        }
        canJump = true;
    }
    /*
     * 头条广告
     */
    private String TAG = "StartActivity";
    /**
     * Requests one splash ad, places its view in container and moves on through next when loading
     * fails, times out, is skipped or counts down; container must already be set by goMain.
     */
    private void showTTSplash(){
        // Set when a splash request starts; the load itself does not read it.
        isShowTTAd = true;
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
        AdSlot adSlot =new AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .build();

        // The trailing 2000 is the load timeout in milliseconds, after which onTimeout sends the
        // user on.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int i, String s) {
                Log.d(TAG,s);
                // Load errors go straight to the main screen so a missing ad never blocks the
                // start.
                next();
                countAd("toutiaoAd","开屏广告加载错误");
                Log.i("AD_DEMO","tt开屏广告错误");
            }

            @Override
            public void onTimeout() {
                next();
                countAd("toutiaoAd","开屏广告加载超时");
                Log.i("AD_DEMO","tt开屏广告超时");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d(TAG,"开屏广告请求成功");
                // A null ad returns without calling next, so nothing moves on from this callback.
                if(ttSplashAd==null){
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // Any earlier content is removed so only the ad view occupies the container.
                container.removeAllViews();
                container.addView(view);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d(TAG,"onAdClicked");
                        // A click is only counted; moving on is left to onAdSkip or onAdTimeOver.
                        countAd("toutiaoAd","开屏点击");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d(TAG,"onAdShow");
                        countAd("toutiaoAd","开屏展示");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG,"onAdSkip");
                        countAd("toutiaoAd","开屏跳过");
                        // Skipping and the countdown ending both lead to next, each after counting
                        // its own event.
                        next();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG,"onAdTimeOver");
                        countAd("toutiaoAd","开屏完成");
                        next();

                    }
                });
            }
        },2000);
    }
    // 展示无网弹窗

    public void noNetDialog(){
        // isFinishing prevents showing a dialog on an activity that is already closing, which
        // would fail to attach its window.
        if(!isFinishing()){
            DialogUtils.getAlertDialog(this,true)
                    .setTitle("初始化失败")
                    .setMessage("连接服务器失败，请检查您的网络是否正常或者重启APP")
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        // goNext runs before finish, so its downloads and the next screen proceed
                        // with the cached configuration.
                        goNext();
                        finish();
                    }).show();
        }
    }
    /*
     * 数据包下载
     */
    public void downloadSource(){
        // Built from NetConstant.HOST, which the host race sets, and the configured sourceName;
        // the zip is saved under the same name in getFilesDir(), where initListData reads it.
        String url = NetConstant.HOST+"/api/"+Utils.getStartBean(this).sourceName;
        Log.i("kdslist","=====>"+url);
        download(url,getFilesDir().getPath()+"/",Utils.getStartBean(this).sourceName);

    }
    /**
     * Downloads the channel package to path/name, reporting progress in tv and handing the
     * finished file to initListData.
     */
    public void download(String url,String path,String name){
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(path,name){
                    @Override
                    public void onBefore(Request request){
                        tv.setText("准备下载数据包...");
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponse(File file){
                        tv.setText("初始化节目数据...");
                        // sourceVersion is recorded before parsing, so if the import fails the
                        // version still counts as current and only the fewer-than-two-rows check
                        // in initConfig1 brings a retry.
                        SharedPreferencesUtils.setParam(StartActivity.this,"sourceVersion", Utils.getStartBean(StartActivity.this).sourceVersion);
                        try {
                            initListData();
                        } catch (Exception e) {
                            tv.setText("解析数据异常");
                            Log.i("StartActivity","节目源下载失败！");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction; e.g. 0.437 becomes floor(43.7) = 43.0, shown as
                        // "43.0%" because the value is a double.
                        double process = Math.floor(progress * 100);
                        tv.setText("数据包下载进度"+process+"%");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        tv.setText("数据包下载出错");
                        // A failed download keeps the existing channel rows and continues with the
                        // script check.
                        goNext();
                    }
                });
    }
    /**
     * Replaces every row of tvlist_table with the channels from the downloaded zip, all in one
     * transaction, then deletes the zip and continues to goNext.
     */
    public void initListData() {
        String p = getFilesDir().getPath();
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();

            String sql = "insert into tvlist_table (chid,ename,name,icon,prov,types,path,urls,issave) values (?,?,?,?,?,?,?,?,?)";
            // 开启事务，导入失败时回滚，保留旧的节目
            db.beginTransaction();
            // The delete runs inside the transaction, so the old rows return if anything below
            // throws.
            String delSql = "DELETE FROM tvlist_table";
            db.execSQL(delSql);

            Log.i("sql", "开始将节目源写入数据库");
            // The channel list is a JSON array stored as a text entry inside the zip.
            String txtStr = FileUtil.readZipFile(p + "/" + Utils.getStartBean(this).sourceName, "channellist_for_91ktv.txt");
            JSONArray ja = new JSONArray(txtStr);
            // Elements that are not JSON objects are skipped; missing keys become 0 for chid and
            // "" for the strings through optInt and optString.
            for(int i=0;i<ja.length();i++){
                JSONObject item = null;
                try {
                    item = ja.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(item!=null){
                    int chid = item.optInt("chid");
                    String ename = item.optString("ename");
                    String name = item.optString("name");
                    String icon = item.optString("icon");
                    String prov = item.optString("prov");
                    String types = item.optString("types");
                    String path = item.optString("path");
                    String urls = item.optString("urls");

                    // Each imported channel starts with issave 0.
                    db.execSQL(sql, new Object[]{chid, ename,name, icon, prov, types,path,urls,0});
                }

            }

            // Only reached when every element was processed, so the delete and inserts are
            // committed together.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            dbHelper.close();
            // The zip is removed only after a successful import; on failure it stays in
            // getFilesDir().
            File f = new File(getFilesDir().getPath() + "/" + Utils.getStartBean(this).sourceName);
            if (f.exists()) {
                f.delete();
            }
            SharedPreferencesUtils.setParam(this, "isFirstStart", false);
            goNext();
        } catch (Exception e) {
            Log.i("sql", "节目源写入数据库失败");
            e.printStackTrace();
            // Ending the transaction without setTransactionSuccessful rolls back the delete and
            // any inserts.
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
            dbHelper.close();
            goNext();
        }
    }
    /*
     * 解析下载
     */
    public void downloadParse(){
        // Downloads the script package from the configured jsUrl into getFilesDir()/js.zip.
        String url = Utils.getStartBean(this).jsUrl;
        downloadJs(url, getFilesDir().getPath()+"/","js.zip");

    }
    public void downloadJs(String url,String path,String name){
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(path,name){
                    @Override
                    public void onBefore(Request request){
                        tv.setText("准备下载解析...");
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponse(File file){
                        tv.setText("初始化解析数据...");
                        // curJsVersion is stored before unzipping, so a bad archive still counts
                        // as current until the script file goes missing.
                        SharedPreferencesUtils.setParam(StartActivity.this,"curJsVersion", Utils.getStartBean(StartActivity.this).jsVersion);
                        // The unzip reads js.zip from MyApplication.dir while the download wrote
                        // it to getFilesDir(), so both must be the same folder for new scripts to
                        // appear.
                        UnZipUtil.Unzip(MyApplication.dir+"/js.zip", MyApplication.dir +"/");
                        goMain();

                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        double process = Math.floor(progress * 100);
                        tv.setText("解析下载进度"+process+"%");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        tv.setText("解析下载出错");
                        // On failure the existing scripts, if any, are used and the start
                        // continues to the splash step.
                        goMain();
                    }
                });
    }
    /*
     * 跳转处理
     */
    protected void gotoVod(String ename,String name){
        // Several addresses joined by "#@" become one list entry each; e.g. "a#@b" gives [a, b],
        // while a single address gives a one-item list.
        ArrayList<String> list = new ArrayList<String>();
        if (ename.contains("#@")) {
            Collections.addAll(list, ename.split("#@"));
        } else {
            list.add(ename);
        }
        Intent intent = new Intent(getApplicationContext(), IjkDefPlayerActivity.class);
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("ename", name);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Builds the same intent as gotoVod, with the display name sent as both ename and name.
     */
    protected void gotoLive(String ename,String name){
        ArrayList<String> list = new ArrayList<String>();
        if (ename.contains("#@")) {
            Collections.addAll(list, ename.split("#@"));
        } else {
            list.add(ename);
        }
        Intent intent = new Intent(getApplicationContext(), IjkDefPlayerActivity.class);
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("ename", name);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    protected void gotoChid(String ename,String name){

        // The link's url parameter is passed as ename to the player.
        Intent intent = new Intent(getApplicationContext(), IjkGovPlayerActivity.class);
        intent.putExtra("ename", ename);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    protected void saveUrl(String url,String title){
        // Saves the link as a user favourite, then opens FavoriteActivity with iscus set so the
        // saved entry is shown.
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.addDefSave(title,url);
        dbHelper.close();
        Toast.makeText(this,"添加成功！！！",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
        intent.putExtra("iscus",true);
        startActivity(intent);

    }

    /**
     * Appends the link's url to tvlist.txt in the 91kds folder on external storage by rewriting
     * the file with its old content plus the new line.
     */
    protected void saveZdy(String url){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/91kds/";
        String tvlistStr = getTvListStr();
        writeTxtToFile(tvlistStr+"\r\n"+url,path);
    }
    /**
     * Returns the file's text with every line ending in CRLF, or "" when the file does not exist
     * or cannot be opened.
     */
    private String getTvListStr(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/91kds/tvlist.txt";
        File file = new File(path);
        if(file.exists()) {
            try {
                return getString(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            return "";
        }
        return "";
    }
    /**
     * Reads every line and appends CRLF after each, so a file without a final newline still comes
     * back with one; a read error keeps what was read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * 生成文件
     */
    private void writeTxtToFile(String strcontent, String filePath) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath);

        // E.g. an existing file "A\r\n" and url "B" produce "A\r\n\r\nB\r\n", because the joining
        // CRLF and this trailing CRLF are both added.
        String strFilePath = filePath + "tvlist.txt";
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // The file is deleted and recreated, so the seek to its length lands at 0 and the
            // write replaces the whole content.
            file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();

            // Success opens TvListLoadActivity and closes this screen; any write error continues
            // with the normal chain instead.
            Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(),TvListLoadActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            goNext();
        }
    }

    /**
     * 生成文件
     */
    private void makeFilePath(String filePath) {
        // Creates the folder, then an empty tvlist.txt, so later code can assume both exist when
        // this succeeds.
        makeRootDirectory(filePath);
        try {
            File file = new File(filePath+"tvlist.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成文件夹
     */
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last folder level; writeTxtToFile also calls mkdirs on
                // the parent.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
        }
    }
    /*
 * 动作跳转
 */
    protected void goActivity(String activityName){
        // Unknown names start nothing, and the caller still finishes this activity.
        switch (activityName){
            case "FavoriteActivity":
                startActivity(new Intent(this, FavoriteActivity.class));
                break;
            case "OpenUrlActivity":
                startActivity(new Intent(this, OpenUrlActivity.class));
                break;
            case "TestLoadActivity":
                startActivity(new Intent(this, TestLoadActivity.class));
                break;
            case "TvListLoadActivity":
                startActivity(new Intent(this, TvListLoadActivity.class));
                break;
            case "SheQuActivity":
                startActivity(new Intent(this, SheQuActivity.class));
                break;
            default:
                break;

        }

    }
    /* 按键Back监听 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the launch screen at any stage, including while downloads are running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /*
     * 统计广告事件
     */
    public void countAd(String id,String name){
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("name",name);
        MobclickAgent.onEvent(this,id,map);

    }
    /**
     * Opens the main screen and always finishes this one, so back from there does not return to
     * the launch screen.
     */
    private void next(){
        Log.i("启动速度测试","进入应用"+new Date().getTime());

        // When the browser is configured as the main screen it opens the configured home page,
        // passing showInput as isShowHead and "start" as the source.
        if(Utils.getStartBean(this).llqBean.asMain){
            Intent intent = new Intent(this,BrowserActivity.class);
            intent.putExtra("webUrl",Utils.getStartBean(this).llqBean.homePage);
            intent.putExtra("userAgent","self");
            intent.putExtra("from","start");
            intent.putExtra("isShowHead",Utils.getStartBean(this).llqBean.showInput);
            startActivity(intent);

        }else{
            // Otherwise a playStatus of exactly "1" opens SheQuActivity, and any other value opens
            // EpgIndexActivity.
            if(Utils.getStartBean(this).playStatus.equals("1")){
                startActivity(new Intent(this, SheQuActivity.class));
            }else{
                Intent intent = new Intent(this, EpgIndexActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

}
