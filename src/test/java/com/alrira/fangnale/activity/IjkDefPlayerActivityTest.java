package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ChannelSourceAdapter;
import com.alrira.fangnale.adapter.ChannelSourceAdapter1;
import com.alrira.fangnale.adapter.DefChListAdapterV;
import com.alrira.fangnale.bean.PlayBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.floatijk.IjkFloatActivity;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IjkDefPlayerActivityTest extends PlayerAppTest {
    private ActivityController<IjkDefPlayerActivity> controller;

    /** Opens the player as TvListLoadActivity does for a custom channel, and its surface appears. */
    private IjkDefPlayerActivity open(String name, String... lines) {
        Intent intent = new Intent(context, IjkDefPlayerActivity.class);
        intent.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(lines)));
        intent.putExtra("ename", name);
        intent.putExtra("name", name);
        controller = Robolectric.buildActivity(IjkDefPlayerActivity.class, intent).setup();
        createSurface(controller.get(), R.id.player_surface_vlc);
        return controller.get();
    }

    static void tab(android.app.Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(index).performClick();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The viewer taps full screen and turns the phone. */
    private void landscape() {
        controller.get().findViewById(R.id.screen_cb).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(controller.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.configurationChange();
    }

    private static void touch(android.app.Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static boolean marked(ListView list, int position) {
        return ((PlayBean) list.getAdapter().getItem(position)).isPlaying;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void playsTheLinesAndMovesOnWhenOneFails() {
        String a = media("zdy_a"), b = media("zdy_b"), c = media("zdy_c");
        addBrokenStream(a);
        addStream(b, 0);
        addStream(c, 0);
        IjkDefPlayerActivity player = open("我的频道", a, b, c);
        idleUntil(() -> b.equals(playing()) && isPlaying());
        assertEquals(2, players.size());
        // a live line: picture shown, no seek bar, no download
        assertEquals(View.GONE, player.findViewById(R.id.player_waiting_relative).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.control_seekbar).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_download).getVisibility());
        tab(player, 1);
        ListView lines = player.findViewById(R.id.source_list_v);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals(1, ((ChannelSourceAdapter1) lines.getAdapter()).mCurrentIndex);
    }

    @Test
    public void aLineThatEndsIsReplayedAndTheLastFailureAsks() {
        String vod = media("zdy_vod"), bad = media("zdy_bad");
        addStream(vod, 3000);
        addBrokenStream(bad);
        IjkDefPlayerActivity player = open("点播", vod, bad);
        idleUntil(() -> players.size() == 2 && isPlaying());
        assertEquals(vod, playing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.control_seekbar).getVisibility());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.mediacontroller_time_total)).getText().toString());

        tab(player, 1);
        clickRow(player.findViewById(R.id.source_list_v), 1);
        idleUntil(() -> latestDialog() != null);
        assertEquals("播放失败", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void perUrlOptionsPickTheDecoderAndLeaveTheAddress() {
        String a = media("opt_a") + "?k=1", b = media("opt_b") + "?k=2", c = media("opt_c") + "?k=3";
        addStream(a, 0);
        addStream(b + "&x=1", 0);
        addStream(c, 0);
        IjkDefPlayerActivity player = open("选项",
                a + "@@Referer=http://tv.example/@User-Agent=TestUA@@&kdsplayer=media",
                b + "&kdsipsign=10.0.0.2:8080&x=1",
                c + "&kdsipsign=10.0.0.2:8080");
        idleUntil(() -> a.equals(playing()) && isPlaying());
        assertEquals(AndroidMediaPlayer.class, player.mMediaPlayer.getClass());

        tab(player, 1);
        ListView lines = player.findViewById(R.id.source_list_v);
        clickRow(lines, 1);
        idleUntil(() -> (b + "&x=1").equals(playing()) && isPlaying());
        assertTrue(player.mMediaPlayer instanceof IjkMediaPlayer);
        // the proxy as the last parameter
        clickRow(lines, 2);
        idleUntil(() -> c.equals(playing()) && isPlaying());
        assertTrue(player.mMediaPlayer instanceof IjkMediaPlayer);
    }

    @Test
    public void sniffsTheStreamFromAWebPage() {
        String page = server.getBaseUrl() + "/html/dh/";
        String first = media("sniff_1") + "?t=1", second = media("sniff_2") + "?t=2";
        addStream(second, 0);
        IjkDefPlayerActivity player = open("网页", "htmlplay://" + page + "@@matchTime=2@action=pause@@");
        WebView web = player.findViewById(R.id.wv_def_player);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the page loads its resources; the second stream it asks for is the one
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, server.getBaseUrl() + "/img/logo.png");
        client.onLoadResource(web, first);
        client.onLoadResource(web, second);
        idleUntil(() -> second.equals(playing()) && isPlaying());
        assertEquals(1, players.size());
        assertEquals("http://www.baidu.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagesThatYieldNoStreamFallBack() {
        String page = server.getBaseUrl() + "/html/dh/";
        String live = media("fallback_live");
        addBrokenStream("http://www.baidu.com");
        addStream(live, 0);
        // the sniffed page finds nothing in time: the fallback address fails, so the next line plays
        open("网页", "htmlplay://" + page + "@@timeout=2000@@", live);
        idleUntil(() -> live.equals(playing()) && isPlaying());
        assertEquals("http://www.baidu.com", shadowOf(players.get(0)).getSourceUri().toString());

        // a page for the second-stage parser that yields nothing: after 10 s the next line
        players.clear();
        IjkDefPlayerActivity player = open("二次解析", "kdsvod://" + page, live);
        player.findViewById(R.id.pasuse_cb).performClick(); // nothing plays yet
        assertTrue(players.isEmpty());
        idleUntil(() -> live.equals(playing()) && isPlaying());
    }

    @Test
    public void carouselJoinsTheProgrammeAndMovesToTheNext() throws Exception {
        int[] seconds = {5400, 6000, 5100, 4800};
        for (int i = 0; i < 4; i++) {
            addStream(media("lunbo1_" + (char) ('a' + i)), seconds[i] * 1000);
        }
        JSONObject now = new JSONObject(get("/api/lunbo_play.php?chId=1"));
        String cur = now.getString("curPlayUrl"), next = now.getString("nextPlayUrl");
        IjkDefPlayerActivity player = open("电影轮播", "lunbo://1");
        idleUntil(() -> cur.equals(playing()) && isPlaying());
        assertTrue(lastPlayer().getCurrentPosition() >= (now.getInt("seek") - 5) * 1000);

        shadowOf(lastPlayer()).invokeCompletionListener(); // the programme ends
        idleUntil(() -> next.equals(playing()) && isPlaying());
        assertTrue(lastPlayer().getCurrentPosition() < 5000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_lunbo_next).getVisibility());
        assertEquals(now.getString("nextTitle"), ((TextView) player.findViewById(R.id.lunbo_next_title)).getText().toString());
        assertEquals(now.getString("nextStartDate") + " ~ " + now.getString("nextEndDate"),
                ((TextView) player.findViewById(R.id.lunbo_next_date)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.findViewById(R.id.player_lunbo_next).getVisibility());
    }

    @Test
    public void switchesTheLineInBothPanes() {
        String a = media("sw_a"), b = media("sw_b"), c = media("sw_c");
        addStream(a, 0);
        addStream(b, 0);
        addStream(c, 0);
        IjkDefPlayerActivity player = open("换线", a, b, c);
        idleUntil(() -> a.equals(playing()) && isPlaying());
        tab(player, 1);
        ListView lines = player.findViewById(R.id.source_list_v);
        clickRow(lines, 2);
        idleUntil(() -> c.equals(playing()) && isPlaying());
        assertEquals(2, ((ChannelSourceAdapter1) lines.getAdapter()).mCurrentIndex);
        // the clock refresh every 30 s keeps the line pane of the selected tab
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.findViewById(R.id.def_source_v).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.def_channel_v).getVisibility());

        landscape();
        player.findViewById(R.id.replace_source).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_sourcelist).getVisibility());
        ListView linesH = player.findViewById(R.id.source_list);
        assertEquals(2, ((ChannelSourceAdapter) linesH.getAdapter()).mCurrentIndex);
        clickRow(linesH, 0);
        idleUntil(() -> a.equals(playing()) && isPlaying());
        assertEquals(0, ((ChannelSourceAdapter) linesH.getAdapter()).mCurrentIndex);
    }

    private File writeTvList(String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "91kds/tvlist.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void browsesAndSwitchesTheCustomList() throws Exception {
        String gd1 = media("my_gd1"), gd2 = media("my_gd2"), zj = media("my_zj"), bjBad = media("my_bj1"), bj2 = media("my_bj2");
        for (String s : new String[]{gd1, gd2, zj, bj2}) {
            addStream(s, 0);
        }
        addBrokenStream(bjBad);
        writeTvList("广东|广东卫视," + gd1 + "\n广东|广东卫视," + gd2 + "\n广东|珠江台," + zj + "\n北京|北京卫视," + bjBad
                + "\n北京|北京卫视," + bj2 + "\n本地台," + media("my_local") + "\n没有逗号的一行\n");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IjkDefPlayerActivity player = open("广东卫视", gd1, gd2);
        ListView provs = player.findViewById(R.id.def_prov_list), channels = player.findViewById(R.id.def_ch_list);
        assertEquals(View.VISIBLE, player.findViewById(R.id.def_channel_v).getVisibility());
        assertEquals(3, provs.getAdapter().getCount());
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("广东卫视", ((DefChListAdapterV) channels.getAdapter()).curName);
        DBHelper db = new DBHelper(context);
        assertEquals(gd1 + "#@" + gd2, db.getDefUrlsByName("deflist_table", "广东卫视"));
        assertEquals("未分类", db.getDefProvByName("deflist_table", "本地台"));

        tab(player, 1);
        clickRow(player.findViewById(R.id.source_list_v), 1); // second line of 广东卫视
        idleUntil(() -> gd2.equals(playing()) && isPlaying());
        tab(player, 0);
        provs = player.findViewById(R.id.def_prov_list);
        channels = player.findViewById(R.id.def_ch_list);
        List<String> provList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            provList.add((String) provs.getAdapter().getItem(i));
        }
        clickRow(provs, provList.indexOf("北京"));
        assertEquals(1, channels.getAdapter().getCount());
        clickRow(channels, 0);
        // 北京卫视's first line fails and its second one plays
        idleUntil(() -> bj2.equals(playing()) && isPlaying());
        assertEquals("北京卫视", ((DefChListAdapterV) channels.getAdapter()).curName);

        // the floating window gets the channel now playing
        ShadowSettings.setCanDrawOverlays(true);
        player.findViewById(R.id.ic_floating_window).performClick();
        Intent floating = shadowOf(player).getNextStartedActivity();
        assertEquals(IjkFloatActivity.class.getName(), floating.getComponent().getClassName());
        assertEquals("北京卫视", floating.getStringExtra("ename"));
        assertEquals(Arrays.asList(bjBad, bj2), floating.getSerializableExtra("playlist"));
        assertEquals(1, floating.getIntExtra("selected", -1));
    }

    @Test
    public void theCustomListNeedsPermissionAndAFile() throws Exception {
        String a = media("np_a");
        addStream(a, 0);
        writeTvList("广东|广东卫视," + a + "\n");
        IjkDefPlayerActivity player = open("广东卫视", a);
        assertEquals(View.VISIBLE, player.findViewById(R.id.no_def).getVisibility());
        assertEquals("无存储权限，无法读取自定义", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "91kds/tvlist.txt").delete();
        player = open("广东卫视", a);
        assertEquals(View.VISIBLE, player.findViewById(R.id.no_def).getVisibility());
        landscape();
        player.findViewById(R.id.chose_channel).performClick();
        assertEquals("未检测到自定义文件", ShadowToast.getTextOfLatestToast());
    }

    private static NsdServiceInfo service(String name, int port) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_http._tcp.");
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port);
        return info;
    }

    @Test
    public void sendsALineToTheTvOnTheLan() throws Exception {
        String a = media("tv_a"), b = media("tv_b");
        addStream(a, 0);
        addStream(b, 0);
        // the flag a TV found earlier left behind: it shows the send icon on each line
        SharedPreferencesUtils.setParam(context, "isHaveDsdq", true);
        IjkDefPlayerActivity player = open("飞屏", a, b);
        tab(player, 1);
        ListView lines = player.findViewById(R.id.source_list_v);
        View sendIcon = lines.getAdapter().getView(1, null, lines).findViewById(R.id.ic_tv);
        assertEquals(View.VISIBLE, sendIcon.getVisibility());
        sendIcon.performClick();

        NsdManager nsd = (NsdManager) player.getSystemService(Context.NSD_SERVICE);
        NsdManager.DiscoveryListener discovery = shadowOf(nsd).getDiscoveryListeners("_http._tcp.").get(0);
        NsdServiceInfo printer = service("Printer", 631), tv = service("TV_HTTP_Service", 29191);
        discovery.onServiceFound(printer);
        assertEquals(null, shadowOf(nsd).getResolveListeners(printer));
        discovery.onServiceFound(tv);
        NsdManager.ResolveListener resolve = shadowOf(nsd).getResolveListeners(tv).get(0);
        // the TV app isn't running yet
        resolve.onServiceResolved(tv);
        idleUntil(() -> "未找到可用设备".equals(ShadowToast.getTextOfLatestToast()));

        List<String> received = new ArrayList<>();
        HttpServer tvApp = HttpServer.create(new InetSocketAddress("127.0.0.1", 29191), 0);
        tvApp.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(ex.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = (ex.getRequestURI().getPath().equals("/playUrl") ? "success" : "TV").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        tvApp.start();
        try {
            resolve.onServiceResolved(tv);
            idleUntil(() -> "飞屏成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            tvApp.stop(0);
        }
        assertEquals(Arrays.asList("/ ", "/playUrl data=" + URLEncoder.encode(b, "UTF-8")), received);
    }

    @Test
    public void castFindsNoRenderer() {
        String a = media("cast_a");
        addStream(a, 0);
        IjkDefPlayerActivity player = open("投屏", a);
        idleUntil(this::isPlaying);
        player.findViewById(R.id.player_dlna).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.dlna_list).getVisibility());
        android.support.v7.widget.RecyclerView devices = player.findViewById(R.id.device_list);
        assertEquals(0, devices.getAdapter().getItemCount());
        player.findViewById(R.id.dlna_device_refresh).performClick();
        assertEquals("刷新设备列表成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, devices.getAdapter().getItemCount());
        touch(player, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.GONE, player.findViewById(R.id.dlna_list).getVisibility());
        assertTrue(isPlaying());
    }

    @Test
    public void floatingWindowAsksForTheOverlayThenHandsOver() {
        String a = media("fl_a"), b = media("fl_b");
        addStream(a, 0);
        addStream(b, 0);
        IjkDefPlayerActivity player = open("悬浮", a, b);
        tab(player, 1);
        clickRow(player.findViewById(R.id.source_list_v), 1);
        landscape();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ic_floating_window).getVisibility());
        player.findViewById(R.id.ic_floating_window).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        assertFalse(player.isFinishing());

        ShadowSettings.setCanDrawOverlays(true); // granted in the settings
        player.findViewById(R.id.ic_floating_window).performClick();
        Intent floating = shadowOf(player).getNextStartedActivity();
        assertEquals(IjkFloatActivity.class.getName(), floating.getComponent().getClassName());
        assertEquals(1, floating.getIntExtra("selected", -1));
        assertEquals(Arrays.asList(a, b), floating.getSerializableExtra("playlist"));
        assertEquals("悬浮", floating.getStringExtra("title"));
        assertEquals("def", floating.getStringExtra("type"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadOffersTheDownloaderOrOpensIt() {
        String vod = media("dl_vod");
        addStream(vod, 60000);
        IjkDefPlayerActivity player = open("纪录片", vod);
        idleUntil(this::isPlaying);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_download).getVisibility());
        player.findViewById(R.id.player_download).performClick();
        assertEquals("下载提示", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("下载地址为空", ShadowToast.getTextOfLatestToast()); // the server offers no downloader

        PackageInfo downloader = new PackageInfo();
        downloader.packageName = "com.alrira.m3u8download";
        shadowOf(context.getPackageManager()).installPackage(downloader);
        player.findViewById(R.id.player_download).performClick();
        Intent deepLink = shadowOf(player).getNextStartedActivity();
        assertEquals(Uri.parse("kds://m3u8download?name=纪录片&url=" + Uri.encode(vod)), deepLink.getData());
    }

    @Test
    public void shareEarnsTheRewardAndAStaleLoginIsCleared() throws Exception {
        String token = login("t8share");
        int score = new JSONObject(get("/api/user_info.php?token=" + token)).getJSONObject("userInfo").getInt("score");
        String a = media("share_a");
        addStream(a, 0);
        IjkDefPlayerActivity player = open("分享", a);
        player.findViewById(R.id.player_share).performClick();
        idleUntil(() -> "分享成功，获得10积分".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject info = new JSONObject(get("/api/user_info.php?token=" + token)).getJSONObject("userInfo");
        assertEquals(score + 10, info.getInt("score"));

        SharedPreferencesUtils.setParam(context, "userToken", "expired");
        player.findViewById(R.id.player_share).performClick();
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SharedPreferencesUtils.getParam(context, "userToken", "x"));
    }

    @Test
    public void menusChangeRatioSpeedAndDecoder() {
        String live = media("menu_live"), vod = media("menu_vod");
        addStream(live, 0);
        addStream(vod, 600000);
        IjkDefPlayerActivity player = open("菜单", live, vod);
        idleUntil(this::isPlaying);
        landscape();
        player.findViewById(R.id.player_ratio).performClick();
        ListView scale = player.findViewById(R.id.list_scale);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pp_scale).getVisibility());
        assertTrue(marked(scale, 1)); // 全屏
        clickRow(scale, 3);
        assertEquals("4:3", SharedPreferencesUtils.getParam(context, "ratio", ""));
        assertTrue(marked(scale, 3));

        player.findViewById(R.id.player_speed).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.pp_scale).getVisibility());
        ListView speed = player.findViewById(R.id.list_speed);
        clickRow(speed, 2);
        assertEquals("直播中不支持倍速播放", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.replace_source).performClick();
        clickRow(player.findViewById(R.id.source_list), 1);
        idleUntil(() -> vod.equals(playing()) && isPlaying());
        player.findViewById(R.id.player_speed).performClick();
        clickRow(speed, 2);
        assertEquals("1.5", player.curSpeed);
        assertTrue(marked(speed, 2));

        player.findViewById(R.id.player_track).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.pp_track).getVisibility());

        player.findViewById(R.id.player_decode).performClick();
        ListView decode = player.findViewById(R.id.list_decode);
        assertTrue(marked(decode, 0)); // ijk硬解
        assertTrue(player.mMediaPlayer instanceof IjkMediaPlayer);
        clickRow(decode, 2); // 系统播放器: the line is opened again with it
        assertEquals("media", SharedPreferencesUtils.getParam(context, "DECODE", ""));
        assertEquals(AndroidMediaPlayer.class, player.mMediaPlayer.getClass());
        idleUntil(() -> vod.equals(playing()) && isPlaying());
    }

    @Test
    public void controlsPauseSeekLockAndGestures() {
        String vod = media("ctl_vod");
        addStream(vod, 600000);
        IjkDefPlayerActivity player = open("控制", vod);
        idleUntil(this::isPlaying);
        player.findViewById(R.id.pasuse_cb).performClick();
        assertFalse(lastPlayer().isPlaying());
        player.findViewById(R.id.pasuse_cb).performClick();
        assertTrue(lastPlayer().isPlaying());

        SeekBar seekBar = player.findViewById(R.id.mediacontroller_seekbar);
        player.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        player.onProgressChanged(seekBar, 500, true);
        assertEquals("05:00", ((TextView) player.findViewById(R.id.mediacontroller_time_current)).getText().toString());
        player.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertTrue(Math.abs(lastPlayer().getCurrentPosition() - 300000) < 1000);

        // a drag up on the right fifth of the screen turns the volume up
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int width = player.getResources().getDisplayMetrics().widthPixels, height = player.getResources().getDisplayMetrics().heightPixels;
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(player, width - 5, height * 0.8f, height * 0.3f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // on the left fifth it sets the brightness
        drag(player, 5, height * 0.8f, height * 0.5f);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);

        landscape();
        player.findViewById(R.id.locked_ck).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.player_control_bar).getVisibility());
        volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(player, width - 5, height * 0.9f, height * 0.6f);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // locked: no gestures
        assertEquals(View.GONE, player.findViewById(R.id.player_locked_rel).getVisibility());
        touch(player, MotionEvent.ACTION_DOWN, 100, 100); // a tap only shows the lock, for 5 s
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_locked_rel).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_control_bar).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.findViewById(R.id.player_locked_rel).getVisibility());
        player.findViewById(R.id.locked_ck).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_control_bar).getVisibility());
    }

    private static void drag(IjkDefPlayerActivity player, float x, float fromY, float toY) {
        touch(player, MotionEvent.ACTION_DOWN, x, fromY);
        touch(player, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(player, MotionEvent.ACTION_MOVE, x, toY);
        touch(player, MotionEvent.ACTION_UP, x, toY);
    }

    @Test
    public void showsClockBatteryAndNetSpeedUntilLeft() {
        String a = media("st_a");
        addStream(a, 0);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        IjkDefPlayerActivity player = open("状态", a);
        ShadowLooper.idleMainLooper();
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()),
                ((TextView) player.findViewById(R.id.player_time)).getText().toString());
        assertEquals("45%", ((TextView) player.findViewById(R.id.player_battery_percent)).getText().toString());
        // 409600 bytes in the 2 s between two ticks
        ShadowTrafficStats.setTotalRxBytes(1_409_600);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView speed = player.findViewById(R.id.speed_net);
        assertEquals("200KB/S", speed.getText().toString());

        controller.pause().stop().destroy();
        ShadowTrafficStats.setTotalRxBytes(2_000_000);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("200KB/S", speed.getText().toString());
        assertTrue(shadowOf(players.get(0)).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.END);
    }
}
