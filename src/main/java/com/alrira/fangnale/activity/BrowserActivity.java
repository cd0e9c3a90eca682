package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.LinkAdapter;
import com.alrira.fangnale.adapter.LinkEditAdapter;
import com.alrira.fangnale.adapter.MenuGvAdapter;
import com.alrira.fangnale.bean.LinkBean;
import com.alrira.fangnale.bean.TypeBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.CheckNet;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.MyGridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserActivity extends Activity implements View.OnClickListener{
    private WebView wv;
    private EditText uriEditText;
    private String TAG = "browser";
    private String webUrl;
    private String userAgent;
    private String isShowHead;
    private String from;
    private InputMethodManager imm;
    private ProgressBar loadProgressBar;
    /**
     * Set when onLoadResource catches a media URL so later resources do not retrigger the dialog;
     * onProgressChanged clears it on every progress update, so it only blocks repeats between two
     * progress callbacks.
     */
    private boolean isParsedVideo = false;//是否已解析过视频地址
    private  View menuBack;
    private MyGridView menuGridView;
    private View menuView;
    private View listSaveRecordView;//保存和记录列表界面
    private TextView listEditView;//编辑
    private TextView listTitleView;//标题
    private ListView mySaveListView;
    private ListView myEditListView;
    private ListView myRecordListView;
    private LinkAdapter mySaveAdapter;
    private LinkEditAdapter myEditAdapter;
    /**
     * The same list instance is handed to the bookmark adapter, so updateMySave can refresh it in
     * place and call notifyDataSetChanged without building a new adapter.
     */
    private List<LinkBean> mySaveList = new ArrayList<LinkBean>();
    private List<LinkBean> myEditList;
    private boolean isEditSave = false;//是否正在编辑收藏
    /**
     * Written by onLoadResource on the WebView's callback path and read by showMediaUrl, which
     * JavaScript invokes after the stream URL is stored.
     */
    private String htmlPlayUrl = "";

    /**
     * Reads webUrl, userAgent, isShowHead and from from the Intent before init, because init uses
     * webUrl and userAgent at once to set up and load the WebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        userAgent = intent.getStringExtra("userAgent");
        isShowHead = intent.getStringExtra("isShowHead");
        from = intent.getStringExtra("from");
        init();//初始化UI和WebView
    }
    //初始化UI和WebView
    public void init() {
        // Builds the UI and sets up the WebView in one pass; the first page load starts here,
        // before the JavaScript settings and clients further down are applied.
        LinearLayout head = findViewById(R.id.head);
        if("no".equals(isShowHead)){
            head.setVisibility(View.GONE);
        }
        wv = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = wv.getSettings();
        // Three cases: a non-null value other than "self" is used as given; a null value gets the
        // fixed user agent below; "self" leaves the WebView's default user agent untouched.
        if(userAgent != null && !userAgent.equals("self")){
            webSettings.setUserAgentString(userAgent);
        }else{
            if(!"self".equals(userAgent)){
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36 HBPC/12.0.0.300");
            }
        }

        webSettings.setDisplayZoomControls(false);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // 判断 Android 版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 在 Android 5.0 及以上版本设置第三方 cookie 保存和混合内容处理
            cookieManager.setAcceptThirdPartyCookies(wv, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 启用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A URL holding the kdsmdnsip placeholder cannot be loaded directly; searchMDns first
        // finds the LAN device and then loads the URL with the placeholder replaced.
        if(webUrl.trim().contains("kdsmdnsip")){
            Log.i("浏览器", "访问局域网控制");
            searchMDns(webUrl.trim());
        }else{
            wv.loadUrl(webUrl);
        }

        uriEditText = (EditText) findViewById(R.id.url);//网址输入框
        TextView visitButton = (TextView) findViewById(R.id.visit);//访问按钮
        View backButton = findViewById(R.id.back);//后退按钮
        View aheadButton = findViewById(R.id.ahead);//前进按钮
        View homeButton = findViewById(R.id.home);//主页按钮
        RelativeLayout exitButton = (RelativeLayout) findViewById(R.id.exit);//退出按钮
        RelativeLayout deleteButton = (RelativeLayout) findViewById(R.id.delete);//删除按钮
        View menuButton = findViewById(R.id.menu_button);//菜单键

        visitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        aheadButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        findViewById(R.id.tv).setOnClickListener(this);

        menuView = findViewById(R.id.menu_view);
        menuBack = findViewById(R.id.menu_back);
        menuGridView = findViewById(R.id.menu_grid);
        menuBack.setOnClickListener(this);
        //保存和记录列表
        listSaveRecordView = findViewById(R.id.list_save_record);
        RelativeLayout listExit = findViewById(R.id.list_exit);
        listExit.setOnClickListener(this);
        //标题
        listTitleView = findViewById(R.id.list_title);
        //编辑
        listEditView = findViewById(R.id.list_edit);
        listEditView.setOnClickListener(this);
        //我的收藏列表
        mySaveListView = findViewById(R.id.my_save_list);
        //我的收藏列表编辑
        myEditListView = findViewById(R.id.my_save_list_edit);
        //我的历史记录列表
        myRecordListView = findViewById(R.id.my_record_list);

        // The switch below picks the action by grid position, so positions 0 to 3 must match the
        // order of entries read from menu.json.
        List<TypeBean> list = Utils.getTypeList(this, "menu.json");
        MenuGvAdapter homeGvAdapter = new MenuGvAdapter(list);
        menuGridView.setAdapter(homeGvAdapter);
        menuGridView.setOnItemClickListener((parent, view, position, id) -> {
            // The menu overlay is hidden before the chosen action runs, so a panel opened by the
            // action is not left under the menu.
            menuView.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    addSave();
                    break;
                case 1:
                    showMySave();
                    break;
                case 2:
                    showMyRecord();
                    break;
                case 3:
                    wv.reload();
                    break;
                default:
                    break;
            }
        });
        homeGvAdapter.notifyDataSetChanged();

        loadProgressBar = (ProgressBar) findViewById(R.id.loadding_progress);//进度条

        CheckNet checkNet = new CheckNet(this);

        //输入法管理
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //设置WebSettings
        WebSettings ws = wv.getSettings();
        //自动打开窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //JavaScriptEnabled
        ws.setJavaScriptEnabled(true);
        //设置支持缩放
        ws.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        ws.setBuiltInZoomControls(true);
        //设置此属性，可任意比例缩放
        ws.setUseWideViewPort(true);
        //缩放至屏幕的大小
        ws.setLoadWithOverviewMode(true);
        // This repeats the cache setting from above; the cache mode set at 139 is replaced further
        // down by the choice made from network state.
        ws.setAppCacheEnabled(true);
        //设置开启DOM存储功能
        ws.setDomStorageEnabled(true);
        //设置可加载图像
        ws.setLoadsImagesAutomatically(true);
        //设置播放视频时，不需要用户手势
        ws.setMediaPlaybackRequiresUserGesture(false); // 设置为false为可自动播放

        // 设置 WebView 下载监听器
        wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // 交给外部应用打开下载链接
            Uri downloadUri = Uri.parse(url);
            // The download URL is handed to whatever app handles ACTION_VIEW for it; the WebView
            // itself saves nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
            startActivity(intent);
        });

        //根据网络状态选择缓存模式
        boolean isOnline = checkNet.isNetWorkConnected();
        // Offline, LOAD_CACHE_ELSE_NETWORK lets pages already in the cache open without a
        // connection; online, the normal cache rules apply.
        if(isOnline){
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        }else{
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
        }
        // Exposes this activity to page scripts as window.android; showMediaUrl is the only method
        // here marked @JavascriptInterface, so it is the only one scripts can call.
        wv.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "加载进度" + newProgress);
                loadProgressBar.setProgress(newProgress);
                isParsedVideo = false;
                if (newProgress == 100) {
                    // Alpha is used instead of visibility, so at 100 the bar turns invisible but
                    // keeps its place in the layout.
                    loadProgressBar.setAlpha(0f);
                }else{
                    loadProgressBar.setAlpha(1f);
                }
            }
        });
        // Each setWebViewClient call replaces the previous client, so only the myWebClient
        // subclass set at 274 receives callbacks.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        });
        wv.setWebViewClient(new myWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("webview", "webview=====>加载完成");
                addRecord();
                String dom2 = getDomainFromUrl(url);
                saveCookies(dom2);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if(!isParsedVideo && (url.contains(".m3u8?") || url.contains(".flv?") || url.contains(".mp4?") || url.contains(".ts?") || url.contains("rtmp://"))){
                    view.stopLoading();
                    isParsedVideo = true;
                    htmlPlayUrl = url;

                    // Runs script in the page that calls back into showMediaUrl through the
                    // bridge, which then shows the URL stored just above.
                    wv.loadUrl("javascript:window.android.showMediaUrl()");
                }
            }
        });
    }
    /**
     * Toggles a bookmark for the current page: an unsaved URL is stored with its title and a toast
     * is shown, while a saved one opens a dialog that can delete it.
     */
    private void addSave(){
        String title = wv.getTitle();
        String url = wv.getUrl();
        DBHelper dbHelper = new DBHelper(this);
        boolean isSaved = dbHelper.isLinkSaved(url);
        if(isSaved){
            showSaveDialog();
        }else{
            dbHelper.addWebSave(title, url);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        }
        dbHelper.close();
    }
    /**
     * Holds the host from the most recent successful getDomainFromUrl call; the logout branch in
     * myWebClient clears saved cookies for this value rather than for the logout URL's host.
     */
    private String domain;
    // 从 URL 中获取域名（去除 www）
    private String getDomainFromUrl(String urlString) {
        try {
            URI uri = new URI(urlString);
            domain = uri.getHost();
            if (domain != null && domain.startsWith("www.")) {
                domain = domain.substring(4);
            }
            return domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
    // 在需要保存 cookies 的地方调用
    public void saveCookies(String domain) {
        // Stores the full cookie header CookieManager holds for this host under the key "cookies_"
        // plus the host in the "MyPrefs" file; apply writes it to disk in the background.
        if(domain == null) return;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cookies_" + domain, cookies);
        editor.apply();
    }
    /**
     * Removes only the saved SharedPreferences copy; cookies already held by CookieManager are
     * left as they are.
     */
    public void clearSavedCookies(String domain) {
        if(domain == null) return;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("cookies_" + domain);
        editor.apply();
    }

    /**
     * Reverses saveCookies: a stored value "a=1; b=2" is split on ";" and trimmed into "a=1" and
     * "b=2", each set for the host, then flush persists CookieManager's store. A missing key gives
     * the empty default, and nothing is written.
     */
    public void loadCookies(String domain) {
        if(domain == null) return;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String cookies = sharedPreferences.getString("cookies_" + domain, "");
        if (!cookies.isEmpty()) {
            CookieManager cookieManager = CookieManager.getInstance();
            // setCookie只收一条，逐条写回
            for (String cookie : cookies.split(";")) {
                cookieManager.setCookie(domain, cookie.trim());
            }
            cookieManager.flush();
        }
    }
    /**
     * The isFinishing check keeps the dialog from being shown for an activity already closing,
     * where showing a window would fail.
     */
    private void showSaveDialog(){
        if(!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialog_view = inflater.inflate(R.layout.dialog_notice, null);
            //初始化控件
            TextView title = dialog_view.findViewById(R.id.dialog_title);
            TextView dialog_desc = dialog_view.findViewById(R.id.dialog_desc);
            TextView yes = dialog_view.findViewById(R.id.dialog_yes);
            TextView no = dialog_view.findViewById(R.id.dialog_no);

            title.setText("收藏确认");
            dialog_desc.setText("检测到您已经收藏该网址，是否需要删除收藏？");
            // The buttons are reversed from their ids: "yes" keeps the bookmark and "no" deletes
            // it.
            yes.setText("不删除");
            no.setText("删除");

            dialog.setView(dialog_view);
            final AlertDialog dia = dialog.show();
            yes.setOnClickListener(view -> {
                dia.dismiss();
            });
            no.setOnClickListener(view -> {
                DBHelper dbHelper = new DBHelper(this);
                // Deletes by the WebView's URL at click time, which is the same page addSave
                // checked as long as no navigation happened while the dialog was open.
                dbHelper.deleteWebSave(wv.getUrl());
                dbHelper.close();
                dia.dismiss();
            });
        }
    }
    private void addRecord(){
        // Pages equal to the home address used by the home button are not recorded in history.
        if(!wv.getUrl().equals(NetConstant.HOST + "/html/dh/")){
            DBHelper dbHelper = new DBHelper(this);
            dbHelper.addWebRecord(wv.getTitle(), wv.getUrl());
            dbHelper.close();
        }
    }
    /**
     * Reloads bookmarks from the database into the shared list, resets edit mode, and shows only
     * the bookmark list inside the panel; a tap opens the link and closes the panel, a long press
     * opens the edit dialog.
     */
    private void showMySave(){
        DBHelper dbHelper = new DBHelper(this);
        mySaveList.clear();
        mySaveList.addAll(dbHelper.getWebSaveList());
        dbHelper.close();
        mySaveAdapter = new LinkAdapter(this, mySaveList);
        mySaveListView.setAdapter(mySaveAdapter);
        listTitleView.setText("我的收藏");
        listEditView.setText("编辑");
        isEditSave = false;
        listSaveRecordView.setVisibility(View.VISIBLE);
        mySaveListView.setVisibility(View.VISIBLE);
        myEditListView.setVisibility(View.GONE);
        myRecordListView.setVisibility(View.GONE);

        mySaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from mySaveList, the same list the adapter shows, so position i matches
                // the row tapped.
                wv.loadUrl(mySaveList.get(i).link);
                listSaveRecordView.setVisibility(View.GONE);
            }
        });
        mySaveListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            LinkBean linkBean = mySaveList.get(i);
            showEditWebSaveDialog(linkBean);
            return true;
        });
    }
    private void updateMySave(){
        // Returns early until showMySave has created the adapter, since there is no visible list
        // to refresh before then.
        if(mySaveList == null)return;
        if(mySaveAdapter == null)return;
        DBHelper dbHelper = new DBHelper(this);
        mySaveList.clear();
        mySaveList.addAll(dbHelper.getWebSaveList());
        dbHelper.close();
        mySaveAdapter.notifyDataSetChanged();
    }
    /**
     * Loads a fresh copy of the bookmarks into a separate list for the checkbox adapter and
     * switches the panel into edit mode, where the header button reads "delete" and onClick
     * deletes the checked rows.
     */
    private void showMyEdit(){
        DBHelper dbHelper = new DBHelper(this);
        myEditList = dbHelper.getWebSaveList();
        dbHelper.close();
        myEditAdapter = new LinkEditAdapter(this, myEditList);
        myEditListView.setAdapter(myEditAdapter);
        listTitleView.setText("收藏编辑");
        listEditView.setText("删除");
        isEditSave = true;
        listSaveRecordView.setVisibility(View.VISIBLE);
        mySaveListView.setVisibility(View.GONE);
        myEditListView.setVisibility(View.VISIBLE);
        myRecordListView.setVisibility(View.GONE);
    }
    /**
     * Fills the dialog with the bookmark's title and link; saving builds a new LinkBean that keeps
     * the original _id and time, so the database row is updated rather than added, then the
     * visible list is reloaded.
     */
    private void showEditWebSaveDialog(LinkBean linkBean){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_edit_web_save, null);
        EditText editTitle = dialogView.findViewById(R.id.edit_title);
        EditText editLink = dialogView.findViewById(R.id.edit_link);
        editTitle.setText(linkBean.title);
        editLink.setText(linkBean.link);
        TextView yes = dialogView.findViewById(R.id.dialog_yes);
        TextView no = dialogView.findViewById(R.id.dialog_no);
        builder.setView(dialogView);
        AlertDialog dialog = builder.show();
        yes.setOnClickListener(view -> {
            String title = editTitle.getText().toString();
            String link = editLink.getText().toString();
            LinkBean lb = new LinkBean(linkBean._id, title, link, linkBean.time);

            DBHelper dbHelper = new DBHelper(this);
            dbHelper.updateWebSave(lb);
            dbHelper.close();
            updateMySave();
            dialog.dismiss();
        });
        no.setOnClickListener(view -> dialog.dismiss());
    }
    /**
     * The history list is local and captured by the click listener, so each call builds a new
     * adapter and listener over its own snapshot.
     */
    private void showMyRecord(){
        DBHelper dbHelper = new DBHelper(this);
        List<LinkBean> myRecordList = dbHelper.getWebRecordList();
        dbHelper.close();
        LinkAdapter myRecordAdapter = new LinkAdapter(this, myRecordList);
        myRecordListView.setAdapter(myRecordAdapter);
        listTitleView.setText("历史记录");
        // History has no edit mode, so the header button gets empty text; isEditSave keeps its
        // previous value.
        listEditView.setText("");
        listSaveRecordView.setVisibility(View.VISIBLE);
        mySaveListView.setVisibility(View.GONE);
        myEditListView.setVisibility(View.GONE);
        myRecordListView.setVisibility(View.VISIBLE);
        myRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                wv.loadUrl(myRecordList.get(i).link);
                listSaveRecordView.setVisibility(View.GONE);
            }
        });
    }
    // 供JS调用的函数（JS 中定义好），注意代码混淆后需要混淆配置中添加这个函数让它不被混淆
    @JavascriptInterface
    public void showMediaUrl() {
        // JavaScript bridge calls arrive off the UI thread, so the dialog is built inside
        // runOnUiThread; an empty htmlPlayUrl shows nothing.
        Log.i("htmlplay", "htmlplay=====>" + htmlPlayUrl);
        runOnUiThread(new Runnable() {
            public void run() {
                if(!TextUtils.isEmpty(htmlPlayUrl)){
                    new AlertDialog.Builder(BrowserActivity.this)
                            .setTitle("解析提示")
                            .setMessage("解析结果：\n" + htmlPlayUrl + "\n\n是否复制到剪贴板？")
                            .setPositiveButton("复制", (dialogInterface, i) -> {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", htmlPlayUrl); // 创建剪贴板数据对象
                                if (clipboard != null) {
                                    clipboard.setPrimaryClip(clip); // 将数据放入剪贴板
                                }
                            })
                            .setNegativeButton("取消", (dialogInterface, i) -> {
                            }).show();
                }
            }
        });

    }

   /**
    * Back closes the innermost layer first: the bookmark/history panel, then the menu, then
    * WebView history, and only finishes the activity when none apply; the event is always consumed
    * here.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       //按下的如果是BACK
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           if(listSaveRecordView.getVisibility() == View.VISIBLE){
               listSaveRecordView.setVisibility(View.GONE);
           }else if(menuView.getVisibility() == View.VISIBLE){
                menuView.setVisibility(View.GONE);
            }else{
               if (wv.canGoBack()) {
                   wv.goBack();
               } else {
                   this.finish();
               }
           }
           return true;
       }
       return super.onKeyDown(keyCode, event);
   }
    /**
     * Handles every clickable view registered in init by view id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ahead:
                Log.i(TAG, "点击前进");
                if (wv.canGoForward()) {
                    wv.goForward();
                }else {
                    Log.i(TAG, "无法前进");
                }
                break;
            case R.id.back:
                Log.i(TAG, "点击后退");
                if (wv.canGoBack()) {
                    wv.goBack();
                }else {
                    Log.i(TAG, "无法后退");
                }
                break;
            case R.id.delete:
                uriEditText.setText("");
                break;
            case R.id.exit:
                BrowserActivity.this.finish();
                break;
            case R.id.home:
                // The home address is the same one addRecord leaves out of history.
                String kds = NetConstant.HOST + "/html/dh/";
                wv.loadUrl(kds);
                break;
            case R.id.menu_button:
                if(menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                }else{
                    menuView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv:
                restartSheQuActivity(this);
                break;
            case R.id.menu_back:
                menuView.setVisibility(View.GONE);
                break;
            case R.id.list_exit:
                listSaveRecordView.setVisibility(View.GONE);
                break;
            case R.id.list_edit:
                if(isEditSave){
                    isEditSave = false;
                    // Takes the ids checked in the edit adapter, deletes them in one call, then
                    // refreshes the normal bookmark list and leaves edit mode.
                    List<String> list = myEditAdapter.getCheckBoxIDList();
                    DBHelper dbHelper = new DBHelper(BrowserActivity.this);
                    dbHelper.deleteWebSaveList(list);
                    dbHelper.close();
                    updateMySave();
                    myEditListView.setVisibility(View.GONE);
                    mySaveListView.setVisibility(View.VISIBLE);
                    listEditView.setText("编辑");
                }else{
                    showMyEdit();
                }
                break;
            case R.id.visit:
                // Hides the keyboard before loading so the page is not covered.
                imm.hideSoftInputFromWindow(uriEditText.getWindowToken(),0); //强制隐藏键盘
                String uri = uriEditText.getText().toString();
                Log.i(TAG, "网页uri" + uri);
                if (uri.contains("https://") || uri.contains("http://") || uri.contains("ktv://")) {
                    Log.i(TAG, "网页" + uri);
                    if(uri.contains("kdsmdnsip")){
                        Log.i("浏览器", "访问局域网控制");
                        searchMDns(uri.trim());
                    }else{
                        wv.loadUrl(uri);
                    }
                } else if(isHttpUrl(uri)) {
                    uri = "http://" + uri;
                    Log.i(TAG, "网页" + uri);
                    wv.loadUrl(uri);
                } else {
                    uri = "https://m.baidu.com/s?wd=" + uri;
                    wv.loadUrl(uri);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断Activity 是否处于后台
     *
     * @param context
     * @param activity
     * @return true 后台 false 前台
     */
    public boolean isActivityInBackground(Context context, Class<?> activity) {
        // On API 21 and up it looks for an app task whose base component is the given class and,
        // only on API 29 and up where RecentTaskInfo.isRunning exists, reports background when
        // that task is not running; otherwise it falls through to false. Below API 21 it checks
        // whether this app's process is not foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info != null && info.baseIntent.getComponent().getClassName().equals(activity.getName())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return !info.isRunning;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
    /**
     * When opened with from equal to "start", SheQuActivity is launched in a new task before this
     * screen finishes, so the user lands there; from any other caller the screen just finishes and
     * returns to the previous one.
     */
    public void restartSheQuActivity(Context context) {
        if(from != null && from.equals("start")){
            Log.i("浏览器", "没有运行");
            Intent intent = new Intent(context, SheQuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加FLAG_ACTIVITY_NEW_TASK标志
            context.startActivity(intent);
            this.finish();
        }else{
            Log.i("浏览器", "正在运行");
            this.finish();
        }
    }
    //判断字符串是否是http
    public static boolean isHttpUrl(String url) {
        // Matches the whole trimmed string, not a substring, so text with spaces or characters
        // outside the pattern is rejected.
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)"; //设置正则表达式
        Pattern pat = Pattern.compile(regex.trim());
        Matcher mat = pat.matcher(url.trim());
        isurl = mat.matches();
        return isurl;
    }
    /**
     * Holds the active discovery listener so a new search or onDestroy can stop it; null means no
     * discovery is running.
     */
    private NsdManager.DiscoveryListener mdnsListener;
    /**
     * Starts DNS-SD discovery of HTTP services and, for each found service named TV_HTTP_Service,
     * resolves it and loads the URL with "kdsmdnsip" replaced by the resolved host and port joined
     * by a colon; if several such services resolve, the last one loaded stays on screen.
     */
    private void searchMDns(String url) {
        NsdManager nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        String serviceType = "_http._tcp.";//服务名
        // 先停掉上一次的搜索，同时只留一个
        if (mdnsListener != null) {
            // NsdManager allows each listener in only one discovery, so the previous one is
            // stopped before the new listener is assigned.
            nsdManager.stopServiceDiscovery(mdnsListener);
        }
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, mdnsListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.i("局域网搜索", "搜索开始");
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                if (serviceInfo.getServiceName().equals("TV_HTTP_Service")) {
                    nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            String host = serviceInfo.getHost().getHostAddress();
                            int port = serviceInfo.getPort();
                            Log.i("局域网搜索", "搜索到的设备有：" + host + ":" + port);
                            String mdnsip = host + ":" + port;
                            String lanUrl = url.replace("kdsmdnsip", mdnsip);
                            // NSD callbacks arrive on a background thread, while WebView methods
                            // must run on the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    wv.loadUrl(lanUrl);
                                }
                            });
                        }

                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

                        }
                    });

                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.i("局域网搜索", "搜索丢失");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i("局域网搜索", "搜索停止");
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.i("局域网搜索", "搜索开始失败");
                // Clearing the listener after a failed start keeps the next search and onDestroy
                // from stopping a discovery that never began.
                mdnsListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.i("局域网搜索", "搜索结束失败");
            }
        });
    }
    /**
     * WebViewClient set at the end of init; its handlers are overridden again at that call site
     * for page finish and resource loading, while URL routing and page-start handling live here.
     */
    class myWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.trim().contains("ktv://app.example")){
                String[] arr1 = url.split("\\?");
                if(arr1.length == 2){
                    String data = arr1[1];
                    String[] arr2 = data.split("&");
                    if(arr2.length == 3){
                        // Keeps the text between the first and second "=", so "name=a=b" yields
                        // "a".
                        String ktv_action = arr2[0].split("=", -1)[1];
                        String ktv_name = arr2[1].split("=", -1)[1];
                        try {
                            // A "%" not followed by two hex digits is escaped to "%25" first, so
                            // "50%" decodes to "50%" instead of making URLDecoder throw; as usual
                            // for URLDecoder, "+" decodes to a space.
                            String safeString =  ktv_name.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                            ktv_name =  URLDecoder.decode(safeString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String ktv_param = arr2[2].split("=", -1)[1];
                        try {
                            String safeString =  ktv_param.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                            ktv_param = URLDecoder.decode(safeString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        switch (ktv_action) {
                            case "vod":
                                gotovod(ktv_name, ktv_param);
                                break;
                            case "act":
                                // 按类名打开界面只听应用自身服务器的页面
                                if (view.getUrl() == null || !isAppHost(view.getUrl())) {
                                    break;
                                }
                                String actClassName = ktv_name.replace("act://", "");
                                Class<?> actClass = null;
                                try {
                                    actClass = Class.forName(actClassName);
                                    Intent intent = new Intent(BrowserActivity.this, actClass);
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "chid":
                                gotochid(ktv_name, ktv_param);
                                break;
                            case "action":
                                goActivity(ktv_name);
                                break;
                            case "live":
                                gotolive(ktv_name, ktv_param);
                                break;
                            case "zdy":
                                saveZdy(ktv_name);
                                break;
                            case "save":
                                saveUrl(ktv_name, ktv_param);
                                break;
                        }
                    }
                }
            } else if (url.trim().contains("kdsautologin=yes") && isAppHost(url)) {
                // Only on the app's own host is the marker swapped for the stored token, e.g.
                // "?kdsautologin=yes" becomes "?userToken=" followed by the saved value, or
                // nothing when none is saved.
                String userToken = (String) SharedPreferencesUtils.getParam(BrowserActivity.this, "userToken", "");
                String autoUrl = url.replace("kdsautologin=yes", "userToken=" + userToken);
                wv.loadUrl(autoUrl);
            } else if(url.trim().contains("kdsmdnsip")){
                Log.i("浏览器", "访问局域网控制");
                searchMDns(url.trim());
            } else if(url.trim().contains("kdslogout=yes")){
                // Removes the marker from the URL and clears saved cookies for the host held in
                // the domain field, which is the host of the current page at that point.
                String autoUrl = url.replace("kdslogout=yes", "");
                clearSavedCookies(domain);
                Log.i("浏览器", "清理缓存成功");
                wv.loadUrl(autoUrl);
            } else {
                if("http".equals(Uri.parse(url).getScheme()) && "https".equals(Uri.parse(url).getScheme())){
                    wv.loadUrl(url);
                }
                // Returning false lets the WebView load the URL itself; every branch above returns
                // true because it has loaded something or handled the link in another way.
                return false;
            }
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the URL in the address bar as soon as loading starts, including redirects, so
            // the bar follows the page being loaded.
            uriEditText.setText(url);  // 显示当前网页Url
            super.onPageStarted(view, url, favicon);
            String dom = getDomainFromUrl(url);
            // Restores the cookies saved for this host before the page's requests go out; this
            // also updates the domain field used by the logout branch.
            loadCookies(dom);
        }
    }

    // 判断网址是否属于应用自身的服务器
    private boolean isAppHost(String url) {
        // Compares only hosts, case-insensitively, so scheme, port and path do not matter; a URL
        // with no host, or a NetConstant.HOST with none, gives false.
        String host = Uri.parse(url.trim()).getHost();
        String appHost = Uri.parse(NetConstant.HOST).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost);
    }

    // 执行web页面的请求
    protected void gotovod(String vodurl, String vodname) {
        // Called with the link's name field as vodurl and its param field as vodname; "u1#@u2"
        // becomes the list ["u1","u2"], and vodname is passed as both "ename" and "name".
        ArrayList<String> urls = new ArrayList<String>();
        if (vodurl.contains("#@")) {
            Collections.addAll(urls, vodurl.split("#@"));
        } else {
            urls.add(vodurl);
        }

        Intent player_intent = new Intent(getApplicationContext(),
                IjkDefPlayerActivity.class);
        player_intent.putStringArrayListExtra("urls", urls);
        player_intent.putExtra("ename", vodname);
        player_intent.putExtra("name", vodname);
        player_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(player_intent);
    }
    protected void gotolive(String vodurl, String vodname) {
        // Builds the same Intent as gotovod, a "#@"-split URL list plus the name under both
        // "ename" and "name", and starts the same player.
        ArrayList<String> urls = new ArrayList<String>();
        if (vodurl.contains("#@")) {
            Collections.addAll(urls, vodurl.split("#@"));
        } else {
            urls.add(vodurl);
        }

        Intent player_intent = new Intent(getApplicationContext(),
                IjkDefPlayerActivity.class);
        player_intent.putStringArrayListExtra("urls", urls);
        player_intent.putExtra("ename", vodname);
        player_intent.putExtra("name", vodname);

        player_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(player_intent);
    }
    protected void gotochid(String vodurl, String vodname) {
        // Passes vodurl as "ename" and vodname as "name" to the other player, with no URL list.
        Intent player_intent = new Intent(getApplicationContext(),
                IjkGovPlayerActivity.class);
        player_intent.putExtra("ename", vodurl);
        player_intent.putExtra("name", vodname);

        player_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(player_intent);
    }
    protected void saveUrl(String vodurl, String vodname) {
        // Stores the entry through addDefSave (param as the first argument, name as the second),
        // then opens FavoriteActivity with "iscus" set to true.
        DBHelper dbHelper = new DBHelper(BrowserActivity.this);
        dbHelper.addDefSave(vodname, vodurl);
        dbHelper.close();
        Toast.makeText(this, "添加成功！！！", Toast.LENGTH_SHORT).show();
        Intent faIntent = new Intent(getApplicationContext(), FavoriteActivity.class);
        faIntent.putExtra("iscus", true);
        startActivity(faIntent);
    }
    protected void saveZdy(String vodurl) {
        // Rewrites the whole file as old content plus CRLF plus the new entry; since getTvListStr
        // already ends each line with CRLF, old "a\r\n" plus "b" gives "a\r\n\r\nb\r\n", with a
        // blank line between entries.
        String oldText = getTvListStr();
        String fileText = oldText + "\r\n" + vodurl;
        writeTxtToFile(fileText, Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/");
    }

    protected void goActivity(String action) {
        // Opens a fixed set of screens by name; "mySave" and "myRecord" open panels in this
        // screen, and any other name does nothing.
        switch (action) {
            case "FavoriteActivity":
                Intent faIntent = new Intent(this, FavoriteActivity.class);
                startActivity(faIntent);
                break;
            case "SheQuActivity":
                Intent shIntent = new Intent(this, SheQuActivity.class);
                startActivity(shIntent);
                break;
            case "TvListLoadActivity":
                Intent tlIntent = new Intent(this, TvListLoadActivity.class);
                startActivity(tlIntent);
                break;
            case "TestLoadActivity":
                Intent tsIntent = new Intent(this, TestLoadActivity.class);
                startActivity(tsIntent);
                break;
            case "OpenUrlActivity":
                Intent oIntent = new Intent(this, OpenUrlActivity.class);
                startActivity(oIntent);
                break;
            case "mySave":
                showMySave();
                break;
            case "myRecord":
                showMyRecord();
                break;
        }
    }
    // 读取软件自定义接口文件内容
    private String getTvListStr() {
        // Returns the file content with each line ending in CRLF, or an empty string when the file
        // is missing or cannot be opened.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt";
        File file = new File(path);
        String laststr = "";
        if (file.exists()) {
            try {
                laststr = getString(new FileInputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return laststr;
    }

    /**
     * Reads line by line and appends CRLF after each line, so any line endings in the input come
     * out as CRLF, including after the last line.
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

    // 写入txt文件
    private void writeTxtToFile(String strcontent, String filePath) {
        // 生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath);
        // The file is deleted and created empty before writing, so seek(file.length()) goes to
        // offset 0 and the content passed in replaces everything; callers must include the old
        // text themselves. Mode "rwd" writes each change to storage at once.
        String strFilePath = filePath + "tvlist.txt";
        // 每次写入时，都换行写

        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // 删除文件
            file.delete();
            // 创建父目录
            file.getParentFile().mkdirs();
            // 创建新文件
            file.createNewFile();

            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }
    // 生成文件
    private void makeFilePath(String filePath) {
        // 生成文件夹
        makeRootDirectory(filePath);
        try {
            // Makes the folder with makeRootDirectory and an empty tvlist.txt if none exists;
            // writeTxtToFile deletes and recreates the file right after this.
            File file = new File(filePath + "tvlist.txt");
            if (!file.exists()) {
                // 创建文件
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 生成文件夹
    private static void makeRootDirectory(String filePath) {
        // Uses mkdir, which creates only the last folder level, so the parent path must already
        // exist; errors are only logged.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
    /**
     * Stores the WebView's back/forward list in the bundle so it can be restored when the activity
     * is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        wv.saveState(outState);
    }
    /**
     * Restores the history saved in onSaveInstanceState; it runs after onCreate, so the first page
     * loaded in init is replaced by the restored state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wv.restoreState(savedInstanceState);
    }

    /**
     * Stops a running LAN discovery so the NSD listener does not outlive the activity;
     * mdnsListener is null when no search started or when the start failed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mdnsListener != null) {
            ((NsdManager) getSystemService(Context.NSD_SERVICE)).stopServiceDiscovery(mdnsListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
