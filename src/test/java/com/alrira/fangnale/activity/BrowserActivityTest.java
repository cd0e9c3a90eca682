package com.alrira.fangnale.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.LinkBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.NetConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alrira.fangnale.activity.TvListLoadActivityTest.putList;
import static com.alrira.fangnale.activity.TvListLoadActivityTest.readList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends AppTest {
    private BrowserActivity a;
    private WebView wv;

    /** Opens the browser as MyActivity's grid item 8 does, or as StartActivity's home. */
    private void open(boolean asHome) {
        Intent it = new Intent(context, BrowserActivity.class).putExtra("webUrl", NetConstant.HOST + "/html/dh/").putExtra("userAgent", "self");
        if (asHome) {
            it.putExtra("from", "start").putExtra("isShowHead", "no");
        }
        a = Robolectric.buildActivity(BrowserActivity.class, it).setup().get();
        wv = a.findViewById(R.id.wv);
    }

    private void visit(String text) {
        ((EditText) a.findViewById(R.id.url)).setText(text);
        a.findViewById(R.id.visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int item) {
        a.findViewById(R.id.menu_button).performClick();
        shadowOf((GridView) a.findViewById(R.id.menu_grid)).performItemClick(item);
    }

    private List<String> bookmarks() {
        DBHelper db = new DBHelper(context);
        List<String> out = new ArrayList<>();
        for (LinkBean b : db.getWebSaveList()) {
            out.add(b.title + "|" + b.link);
        }
        db.close();
        return out;
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.list_title)).getText().toString();
    }

    private boolean link(String url) {
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    private static String ktv(String action, String name, String param) throws Exception {
        return "ktv://app.example?a=" + action + "&b=" + URLEncoder.encode(name, "UTF-8") + "&c=" + URLEncoder.encode(param, "UTF-8");
    }

    @Test
    public void urlBarNavigationBookmarksAndHistory() {
        open(false);
        assertEquals(server.getBaseUrl() + "/html/dh/", wv.getUrl());
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        // address, domain, search words
        visit("https://m.example.org/news");
        visit("www.example.com");
        assertEquals("http://www.example.com", wv.getUrl());
        assertEquals("http://www.example.com", ((EditText) a.findViewById(R.id.url)).getText().toString());
        visit("直播 电视");
        assertEquals("https://m.baidu.com/s?wd=直播 电视", wv.getUrl());

        // add, add again (remove after asking), add another
        menu(0);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        menu(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("收藏确认", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_no).performClick();
        assertEquals(0, bookmarks().size());
        menu(0);
        visit("https://m.example.org/news");
        menu(0);
        assertEquals(Arrays.asList("https://m.example.org/news|https://m.example.org/news",
                "https://m.baidu.com/s?wd=直播 电视|https://m.baidu.com/s?wd=直播 电视"), bookmarks());

        // back, forward, home (not kept in history), reload
        shadowOf(wv).pushEntryToHistory("http://www.example.com");
        shadowOf(wv).pushEntryToHistory("https://m.example.org/news");
        a.findViewById(R.id.back).performClick();
        assertEquals("http://www.example.com", wv.getUrl());
        a.findViewById(R.id.ahead).performClick();
        assertEquals("https://m.example.org/news", wv.getUrl());
        a.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getBaseUrl() + "/html/dh/", wv.getUrl());
        menu(3);
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        // history: newest first, a tap opens it
        menu(2);
        assertEquals("历史记录", title());
        ListView records = a.findViewById(R.id.my_record_list);
        assertEquals(Arrays.asList("https://m.example.org/news", "https://m.baidu.com/s?wd=直播 电视", "http://www.example.com",
                "https://m.example.org/news"), TvListLoadActivityTest.names(records).subList(0, 4));
        assertEquals(4, records.getAdapter().getCount());
        shadowOf(records).performItemClick(2);
        assertEquals("http://www.example.com", wv.getUrl());
        assertEquals(View.GONE, a.findViewById(R.id.list_save_record).getVisibility());

        // bookmarks: tap opens, long press edits, 编辑 deletes several
        menu(1);
        assertEquals("我的收藏", title());
        ListView saves = a.findViewById(R.id.my_save_list);
        shadowOf(saves).performItemClick(1);
        assertEquals("https://m.baidu.com/s?wd=直播 电视", wv.getUrl());
        menu(1);
        saves.getOnItemLongClickListener().onItemLongClick(saves, null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("新闻");
        ((EditText) edit.findViewById(R.id.edit_link)).setText("https://m.example.org/news2");
        edit.findViewById(R.id.dialog_yes).performClick();
        assertEquals("新闻|https://m.example.org/news2", bookmarks().get(0));
        assertEquals("新闻", TvListLoadActivityTest.names(saves).get(0));
        TextView listEdit = a.findViewById(R.id.list_edit);
        listEdit.performClick();
        assertEquals("收藏编辑", title());
        ListView editList = a.findViewById(R.id.my_save_list_edit);
        // the list reuses the first row's view for the second when scrolled
        View row = editList.getAdapter().getView(0, null, editList);
        ((CheckBox) row.findViewById(R.id.item_checkbox)).setChecked(true);
        CheckBox second = editList.getAdapter().getView(1, row, editList).findViewById(R.id.item_checkbox);
        assertFalse(second.isChecked());
        second.setChecked(true);
        assertEquals("删除", listEdit.getText().toString());
        listEdit.performClick();
        assertEquals(0, bookmarks().size());
        assertEquals(0, saves.getAdapter().getCount());
        assertEquals("编辑", listEdit.getText().toString());

        a.findViewById(R.id.delete).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.url)).getText().toString());
        a.findViewById(R.id.exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingBookmarkEditWithBackThenEditOpensTheEditorAgain() {
        open(false);
        visit("https://m.example.org/a");
        menu(0);
        visit("https://m.example.org/b");
        menu(0);
        menu(1);
        a.findViewById(R.id.list_edit).performClick();
        ListView editList = a.findViewById(R.id.my_save_list_edit);
        ((CheckBox) editList.getAdapter().getView(0, null, editList).findViewById(R.id.item_checkbox)).setChecked(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.findViewById(R.id.list_save_record).getVisibility());
        menu(1);
        a.findViewById(R.id.list_edit).performClick();
        assertEquals("收藏编辑", title());
        assertEquals(2, bookmarks().size());
    }

    @Test
    public void ktvLinksPlaySaveAddAndOpenScreens() throws Exception {
        open(true);
        assertEquals(View.GONE, a.findViewById(R.id.head).getVisibility());
        assertTrue(link(ktv("vod", "http://v/1.m3u8#@http://v/2.m3u8", "电影")));
        Intent vod = shadowOf(a).getNextStartedActivity();
        assertEquals(IjkDefPlayerActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals(Arrays.asList("http://v/1.m3u8", "http://v/2.m3u8"), vod.getStringArrayListExtra("urls"));
        assertEquals("电影", vod.getStringExtra("name"));
        assertTrue(link(ktv("chid", "cctv1", "CCTV-1")));
        Intent chid = shadowOf(a).getNextStartedActivity();
        assertEquals(IjkGovPlayerActivity.class.getName(), chid.getComponent().getClassName());
        assertEquals("cctv1", chid.getStringExtra("ename"));

        assertTrue(link(ktv("save", "http://v/s.m3u8", "收藏台")));
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("iscus", false));
        DBHelper db = new DBHelper(context);
        assertEquals("收藏台", db.getAllDefSave().get(0).name);
        db.close();
        putList("tvlist.txt", "A,http://a\r\n".getBytes("UTF-8"));
        assertTrue(link(ktv("zdy", "体育|CCTV5,http://v/5.m3u8", "x")));
        assertEquals("A,http://a\r\n\r\n体育|CCTV5,http://v/5.m3u8\r\n", new String(readList("tvlist.txt"), "UTF-8"));

        // a screen by its action name, or any class by its name
        assertTrue(link(ktv("action", "TvListLoadActivity", "x")));
        assertEquals(TvListLoadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link(ktv("action", "mySave", "x")));
        assertEquals("我的收藏", title());
        assertTrue(link(ktv("act", "act://com.alrira.fangnale.activity.OpenUrlActivity", "x")));
        assertEquals(OpenUrlActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // unknown class, wrong parameter count: nothing opens; other links load as they are
        assertTrue(link(ktv("act", "act://no.such.Screen", "x")));
        assertTrue(link("ktv://app.example?a=vod&b=http"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(link("https://m.example.org/"));

        a.findViewById(R.id.tv).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(SheQuActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoLoginLogoutAndLanDevice() throws Exception {
        String token = login("t11browser");
        open(false);
        assertTrue(link(server.getBaseUrl() + "/html/dh/?kdsautologin=yes"));
        assertEquals(server.getBaseUrl() + "/html/dh/?userToken=" + token, wv.getUrl());
        assertFalse(link("http://other.example/?kdsautologin=yes"));

        // a page's cookies are kept per domain; kdslogout=yes forgets them
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        CookieManager.getInstance().setCookie("m.example.org", "sid=1");
        visit("https://www.m.example.org/");
        assertEquals("sid=1", a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("cookies_m.example.org", null));
        assertTrue(link("https://www.m.example.org/logout?kdslogout=yes"));
        assertEquals("https://www.m.example.org/logout?", wv.getUrl());
        assertFalse(a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("cookies_m.example.org"));

        // kdsmdnsip: the address of the LAN device "TV_HTTP_Service" found by NSD
        visit("http://kdsmdnsip/");
        NsdManager nsd = (NsdManager) a.getSystemService(Context.NSD_SERVICE);
        NsdManager.DiscoveryListener found = shadowOf(nsd).getDiscoveryListeners("_http._tcp.").get(0);
        NsdServiceInfo other = new NsdServiceInfo();
        other.setServiceName("Printer");
        other.setServiceType("_http._tcp.");
        found.onServiceFound(other);
        NsdServiceInfo tv = new NsdServiceInfo();
        tv.setServiceName("TV_HTTP_Service");
        tv.setServiceType("_http._tcp.");
        found.onServiceFound(tv);
        assertNull(shadowOf(nsd).getResolveListeners(other));
        tv.setHost(InetAddress.getByName("127.0.0.1"));
        tv.setPort(19192);
        shadowOf(nsd).getResolveListeners(tv).get(0).onServiceResolved(tv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:19192/", wv.getUrl());
    }

    @Test
    public void mediaOnThePageIsOfferedForCopyingAndDownloadsGoOut() {
        open(false);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onLoadResource(wv, "http://v/style.css?v=1");
        assertEquals(server.getBaseUrl() + "/html/dh/", shadowOf(wv).getLastLoadedUrl());
        client.onLoadResource(wv, "http://v/live.m3u8?token=1");
        assertEquals("javascript:window.android.showMediaUrl()", shadowOf(wv).getLastLoadedUrl());
        ((BrowserActivity) shadowOf(wv).getJavascriptInterface("android")).showMediaUrl();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(found).getMessage().toString().contains("http://v/live.m3u8?token=1"));
        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://v/live.m3u8?token=1", clip.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(wv).getDownloadListener().onDownloadStart("http://v/app.apk", "ua", "", "application/vnd.android.package-archive", 10);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://v/app.apk", view.getDataString());
    }

    @Test
    public void x5PageOpenedByNameGoesFullScreenAndBack() throws Exception {
        open(false);
        link(ktv("act", "act://com.alrira.fangnale.activity.X5Activity", "x"));
        X5Activity x5 = Robolectric.buildActivity(X5Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView web = x5.findViewById(R.id.webview);
        assertEquals("https://tv.cctv.com/live/cctv1/m/", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] hidden = new boolean[2];
        View video = new View(x5);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        chrome.onShowCustomView(new View(x5), () -> hidden[1] = true);
        assertEquals(View.VISIBLE, x5.findViewById(R.id.fullscreen_container).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(hidden[1]);
        x5.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, x5.findViewById(R.id.fullscreen_container).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(x5.isFinishing());
        x5.onBackPressed();
        assertTrue(x5.isFinishing());
    }
}
