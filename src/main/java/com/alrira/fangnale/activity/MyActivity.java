/*
 * Builds the user-centre screen: a header with the logged-in user's avatar, name and score, a grid
 * of feature entries, and setting rows for decoder, aspect ratio, update and info pages. Login
 * state is the "userToken" string in shared preferences. Most entries check it, getUserInfo fills
 * the header from the server on create and on every resume, and logout clears it. Scanning goes
 * through a camera-permission check, the capture screen and onActivityResult, which routes the
 * scanned text by its prefix. Refreshing the channel source chains refreshSource, downloadSource,
 * download and initListData through the shared startBean field, and ends by rewriting the channel
 * table.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.MyGvAdapter;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.StartBean;
import com.alrira.fangnale.bean.TypeBean;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.FileUtil;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.UpdateManager;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CircleImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the setting rows registered in onCreate; the grid cells use their
 * own item listener instead.
 */
public class MyActivity extends Activity implements View.OnClickListener {

    CircleImageView iconView;
    TextView userNameView;
    TextView scoreView;
    /**
     * Written only by the shareOk response handler; respMsg is then shown as a toast.
     */
    private int respCode;
    private String respMsg;
    /**
     * Filled only by a successful refreshSource response. downloadSource, download and
     * initListData all read it, so they must not run before that response arrives.
     */
    private StartBean startBean;
    /**
     * Set from the server by getUserInfo and null until the first response. Grid cell 4 refuses to
     * open while it is null, while the header row passes it on as is.
     */
    private UserInfoBean userInfo;
    public static final int CITY_RESULT = 10000;

    /**
     * A successful share also calls shareOk, which reports the share to the server; errors and
     * cancels only show a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareOk();
            Toast.makeText(MyActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题  
        setContentView(R.layout.activity_my);
        findViewById(R.id.my_exit).setOnClickListener(this);
        RelativeLayout myUser = (RelativeLayout) findViewById(R.id.my_user);
        myUser.setOnClickListener(this);
        iconView = (CircleImageView) findViewById(R.id.my_icon);
        userNameView = (TextView) findViewById(R.id.my_userName);
        scoreView = (TextView) findViewById(R.id.my_score);

        GridView myCenterGv = (GridView) findViewById(R.id.my_center_gv);
        // The switch below maps grid positions to actions, so it relies on the item order read
        // from my_center.json; reordering that list changes which action each cell runs.
        List<TypeBean> typeList = Utils.getTypeList(this, "my_center.json");
        MyGvAdapter adapter = new MyGvAdapter(typeList);
        myCenterGv.setAdapter(adapter);
        // Positions 1 to 3 open their pages only when a non-empty userToken is stored and
        // otherwise send the user to login. Position 4 instead needs userInfo to be loaded. The
        // rest need neither.
        myCenterGv.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    startActivity(new Intent(MyActivity.this, FavoriteActivity.class));
                    break;
                case 1:
                    // The token is read again on every click rather than cached, so a login or
                    // logout done on another screen takes effect at once.
                    String userToken1 = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken1)) {
                        startActivity(new Intent(MyActivity.this, MyMsgActivity.class));
                    } else {
                        Toast.makeText(MyActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    }
                    break;
                case 2:
                    String userToken2 = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken2)) {
                        startActivity(new Intent(MyActivity.this, MyWalletActivity.class));
                    } else {
                        Toast.makeText(MyActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    }
                    break;
                case 3:
                    String userToken3 = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken3)) {
                        Intent intent = new Intent(MyActivity.this, MyPrizeActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    }
                    break;
                case 4:
                    // Checks the loaded profile rather than the token, because MyInviteActivity
                    // receives the whole userInfo bean as an extra.
                    if (userInfo != null) {
                        Intent intent = new Intent(MyActivity.this, MyInviteActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyActivity.this, "请等待加载用户信息后再操作", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    shareApp();
                    break;
                case 6://扫一扫
                    checkPermissionAndScan();
                    break;
                case 7:
                    refreshSource();
                    break;
                case 8:
                    Intent it = new Intent(MyActivity.this, BrowserActivity.class);
                    it.putExtra("webUrl", NetConstant.HOST + "/html/dh/");
                    it.putExtra("userAgent", "self");
                    startActivity(it);
                    break;
                case 9:
                    startActivity(new Intent(MyActivity.this, TestLoadActivity.class));
                    break;
                case 10:
                    startActivity(new Intent(MyActivity.this, VideoListActivity.class));
                    break;
            }
        });
        adapter.notifyDataSetChanged();

        findViewById(R.id.my_openurl).setOnClickListener(this);

        findViewById(R.id.my_zdy).setOnClickListener(this);

        findViewById(R.id.my_decode).setOnClickListener(this);
        myDecodeTitleView = (TextView) findViewById(R.id.my_decode_title);
        // Stored values are "ijk1" (the default), "ijk0" and "media". Any other stored value
        // matches no case and leaves the title as the layout defines it.
        String decode = (String) SharedPreferencesUtils.getParam(MyActivity.this, "DECODE", "ijk1");
        if (decode != null) {
            switch (decode) {
                case "media":
                    myDecodeTitleView.setText("系统播放器");
                    break;
                case "ijk0":
                    myDecodeTitleView.setText("ijk软解");
                    break;
                case "ijk1":
                    myDecodeTitleView.setText("ijk硬解");
                    break;
            }
        }
        findViewById(R.id.my_ratio).setOnClickListener(this);
        myRatioTitleView = (TextView) findViewById(R.id.my_ratio_title);
        // Unlike the decoder label, an unknown stored ratio falls back to the full-screen label
        // through the default case.
        String my_ratio = (String) SharedPreferencesUtils.getParam(MyActivity.this, "ratio", "full");
        if (my_ratio != null) {
            switch (my_ratio) {
                case "full":
                    myRatioTitleView.setText("全屏");
                    break;
                case "origin":
                    myRatioTitleView.setText("原始");
                    break;
                case "4:3":
                    myRatioTitleView.setText("4:3");
                    break;
                case "16:9":
                    myRatioTitleView.setText("16:9");
                    break;
                default:
                    myRatioTitleView.setText("全屏");
                    break;
            }
        }
        findViewById(R.id.my_update).setOnClickListener(this);
        TextView myUpdateTitle = (TextView) findViewById(R.id.my_update_title);
        // apkVersion is turned into a string so it can be split into single characters for
        // display.
        String apkVersion = "" + Utils.getStartBean(this).updateBean.apkVersion;
        // 版本号每一位之间插入"."
        String[] versionDigits = apkVersion.split("");
        StringBuilder version = new StringBuilder();
        // A dot goes between consecutive elements of the split and none after the last, so the
        // elements "1", "2", "3" show as "v1.2.3".
        for (int i = 0; i < versionDigits.length; i++) {
            version.append(versionDigits[i]);
            if (i != versionDigits.length - 1) {
                version.append(".");
            }
        }
        myUpdateTitle.setText("v" + version.toString());
        findViewById(R.id.my_feedback).setOnClickListener(this);
        findViewById(R.id.my_about).setOnClickListener(this);
        findViewById(R.id.my_mzsm).setOnClickListener(this);

        // onResume calls getUserInfo as well, so on first launch the request runs twice, once here
        // and once when the activity resumes.
        getUserInfo();
    }

    /**
     * 0x12 is 18. onRequestPermissionsResult matches it to tell the camera request apart from
     * others.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 0x00000012;

    /**
     * With the permission already granted it scans at once; otherwise the scan starts later from
     * onRequestPermissionsResult, once the user allows it.
     */
    private void checkPermissionAndScan() {
        //如果没有获得权限，申请权限
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请CAMERA权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
        } else {
            scan();
        }
    }

    //复写onRequestPermissionsResult()获取授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because the camera request asks for a single
        // permission. An empty result, as when the request is interrupted, counts as a denial.
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            //摄像头权限申请
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//申请成功
                scan();
            } else {
                //申请失败
                showExceptionDialog();
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showExceptionDialog() {
        // The dialog cannot be dismissed by back or outside touch. Cancelling closes this whole
        // activity, and confirming opens the system settings page for this app.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("提示")
                .setMessage("需要赋予拍照的权限，请到“设置”>“应用”>“权限”中配置权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings intent open this application's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 1000 is the request code onActivityResult checks before it reads the scan result.
     */
    private int REQUEST_CODE_SCAN = 1000;

    private void scan() {
        Intent intent = new Intent(MyActivity.this, CaptureActivity.class);
        /*ZxingConfig是配置类
         * */
        ZxingConfig config = new ZxingConfig();
        // The scanner beeps on success, does not vibrate, also decodes one-dimensional barcodes,
        // and scans inside a framed area rather than the whole screen.
        config.setPlayBeep(true);
        config.setShake(false);
        config.setDecodeBarCode(true);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);

    }


    private void shareApp() {
        UMImage thumb = new UMImage(MyActivity.this, R.drawable.ic_launcher);//资源文件
        // Each share field falls back to a built-in text when the start data has it null or empty.
        String shareUrl = Utils.getStartBean(this).shareBean.shareLink;
        if (shareUrl == null || shareUrl.equals("")) {
            shareUrl = "http://www.tvapp.example/share.html";
        }
        String userToken = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
        String uid = "";
        // A token is taken to split by "_" into exactly four parts, the second being the user id.
        // For "qq-a_42_b_c" the link gets "?uid=42"; any other shape adds no uid.
        if (!TextUtils.isEmpty(userToken) && userToken.split("_").length == 4) {
            String[] userTokens = userToken.split("_");
            uid = userTokens[1];
        }
        if (!TextUtils.isEmpty(uid)) {
            shareUrl += "?uid=" + uid;
        }
        String shareTitle = Utils.getStartBean(this).shareBean.shareTitle;
        if (shareTitle == null || shareTitle.equals("")) {
            shareTitle = "悠兔电视,央视卫视港澳台频道直播应有尽有!";
        }
        String shareDesc = Utils.getStartBean(this).shareBean.shareDesc;
        if (shareDesc == null || shareDesc.equals("")) {
            shareDesc = "我正在使用悠兔电视，频道超多超流畅，点击下载一起看吧！";
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareDesc);//描述
        // The share panel offers four targets, and the outcome comes back through umShareListener.
        new ShareAction(MyActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .open();
    }

    private void shareOk() {
        // Called only after a successful share. The server reply is shown as a toast whatever its
        // code.
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.SHARE_OK), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    respCode = respBean.code;
                    respMsg = respBean.msg;
                    // Code 1000 clears the stored token, the same code getUserInfo answers with
                    // logout.
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(MyActivity.this, "userToken", "");
                    }
                    Toast.makeText(MyActivity.this, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(MyActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the null check so the sharing SDK still gets results that carry no
        // data, such as those from its login and share screens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {//扫一扫结果
            String content = data.getStringExtra("codedContent");
            // The text after the prefix is passed as the channel's ename to the live player.
            if (content.startsWith("kdschid://")) {//直播频道id
                String ename = content.replace("kdschid://", "");
                Intent it = new Intent(MyActivity.this, IjkGovPlayerActivity.class);
                it.putExtra("ename", ename);
                startActivity(it);
            } else if (content.startsWith("kdsurl://") || content.contains("rtsp://") || content.contains("rtmp://") || content.startsWith("tvbus://") || content.startsWith("kdsvod://")) {//直接播放的资源url
                String url = content.replace("kdsurl://", "");
                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);
                Intent it = new Intent(MyActivity.this, IjkDefPlayerActivity.class);
                it.putStringArrayListExtra("urls", urls);
                it.putExtra("ename", "zdy");
                it.putExtra("name", "自定义节目");
                startActivity(it);
            } else if (content.contains("kdszdy://")) {//自定义节目
                Log.i("MainActivity", "indexOf=====>" + (content.indexOf("kdszdy://") + 9));
                String listUrl = content.substring(content.indexOf("kdszdy://") + 9);
                writeTxtToFile(listUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/");
                Toast.makeText(MyActivity.this, "成功添加到自定义", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MyActivity.this, TvListLoadActivity.class));
            } else if (content.startsWith("apk://")) {//下载apk
                // The download name includes the current time from Utils.getNwTime, so repeated
                // scans of the same link produce different file names.
                String apkUrl = content.replace("apk://", "");
                String apkName = "ad-" + Utils.getNwTime() + ".apk";
                UpdateManager manager = new UpdateManager(this, apkUrl, apkName);
                manager.showDownloadDialog();
            } else if (content.startsWith("http://") || content.startsWith("https://")) {//url形式
                // The extensions are substring tests, so a link with ".ts" or ".mp4" anywhere in
                // it asks whether to play or browse. Other http links open straight in the
                // browser.
                if (content.contains(".flv") || content.contains(".m3u8") || content.contains(".ts") || content.contains(".smil") || content.contains(".mp4")) {
                    // The dialog is only built while the activity is not finishing, since showing
                    // it on a closing activity would fail.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setTitle("扫描提示")
                                .setMessage("扫描结果可能是视频URL，是否播放？")
                                .setPositiveButton("播放", (dialogInterface, i) -> {
                                    ArrayList<String> urls = new ArrayList<>();
                                    urls.add(content);
                                    Intent intent = new Intent(this, IjkDefPlayerActivity.class);
                                    intent.putStringArrayListExtra("urls", urls);
                                    intent.putExtra("ename", "zdy");
                                    intent.putExtra("name", "自定义节目");
                                    startActivity(intent);
                                })
                                .setNegativeButton("访问链接", (dialogInterface, i) -> {
                                    Intent it = new Intent(MyActivity.this, BrowserActivity.class);
                                    it.putExtra("webUrl", content);
                                    it.putExtra("userAgent", "self");
                                    startActivity(it);
                                })
                                .show();
                    }
                } else {
                    Intent it = new Intent(MyActivity.this, BrowserActivity.class);
                    it.putExtra("webUrl", content);
                    it.putExtra("userAgent", "self");
                    startActivity(it);
                }
            } else {
                if (!isFinishing()) {
                    // Any text that matches no known form is shown in full, with an offer to copy
                    // it.
                    String dialogStr = "扫描结果：\n" + content + "\n\n是否复制到剪贴板？";
                    new AlertDialog.Builder(this)
                            .setTitle("扫描提示")
                            .setMessage(dialogStr)
                            .setPositiveButton("复制", (dialogInterface, i) -> {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                //将扫描结果设置到ClipData
                                ClipData clipData = ClipData.newPlainText("Label", content);
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                            })
                            .setNegativeButton("取消", (dialogInterface, i) -> {
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Appends one line to filePath + "tvlist.txt" and ends it with CRLF; filePath must end with a
     * separator. Any IO failure is only logged, so the caller's success toast still appears.
     */
    private void writeTxtToFile(String strcontent, String filePath) {
        makeFilePath(filePath);
        String strFilePath = filePath + "tvlist.txt";
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            file.getParentFile().mkdirs();
            file.createNewFile();
            // Seeking to the current length makes the write append instead of overwriting. Mode
            // "rwd" writes the file content through to storage on each write.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Ensures the directory and an empty tvlist.txt exist. Failures are only printed, and
     * writeTxtToFile then tries the same again with mkdirs.
     */
    private void makeFilePath(String filePath) {
        makeRootDirectory(filePath);
        try {
            File file = new File(filePath + "tvlist.txt");
            if (!file.exists()) file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the last directory level, so it fails quietly when a parent is missing.
     */
    private static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) file.mkdir();
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * With no stored token the header is reset through logout and no request is sent. Otherwise
     * the response code picks between filling the header, logging out (1000) and a toast with the
     * server message (any other code).
     */
    public void getUserInfo() {
        String userToken = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
        if (!TextUtils.isEmpty(userToken)) {
            OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.USER_INFO), new OkHttpClientManager.StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                        // userInfo is assigned before the code is checked, so a failed response
                        // may still replace it, possibly with null.
                        userInfo = userInfoListBean.userInfo;
                        if (userInfoListBean.code == 1) {//成功
                            Log.i("login", "=====>" + userInfo.icon);
                            GlideUtils.loadImage(MyActivity.this, userInfo.icon, iconView, null);
                            userNameView.setText(userInfo.userName);
                            String endTime = "";
                            // A vipEndTime of 0 shows no expiry; otherwise the time is formatted
                            // and appended after the score.
                            if (userInfo.vipEndTime != 0) {
                                endTime = "  会员到期:" + TimeUtils.getYearToMin(userInfo.vipEndTime);
                            }
                            scoreView.setText("积分:" + userInfo.score + endTime);
                        } else if (userInfoListBean.code == 1000) {
                            logout();
                        } else {
                            Toast.makeText(MyActivity.this, userInfoListBean.msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Toast.makeText(MyActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            logout();
        }
    }

    /**
     * Mostly logs each stage of removing the third-party authorisation; only an error is shown to
     * the user.
     */
    UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("logout", "===>onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("logout", "===>成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("logout", "===>失败");
            Toast.makeText(MyActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("logout", "===>取消了");
        }
    };

    /**
     * Local logout always happens: token cleared, default avatar and not-logged-in texts set.
     * Revoking the third-party login is an extra step for tokens of four or more "_" parts.
     */
    private void logout() {
        String userToken = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
        String[] userTokens = new String[0];
        if (userToken != null) {
            userTokens = userToken.split("_");
        }
        if (userTokens.length >= 4) {
            // The platform is the text before the first "-" in the first part; "qq-a_1_b_c" gives
            // "qq". Any platform other than qq or weixin skips the revoke.
            String[] platforms = userTokens[0].split("-");
            String platform = platforms[0];
            Log.i("logout", "platform===>" + platform);
            switch (platform) {
                case "qq":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, logoutListener);
                    break;
                case "weixin":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
            }
        }
        SharedPreferencesUtils.setParam(MyActivity.this, "userToken", "");
        Glide.with(this).load(R.drawable.m_pic1).asBitmap().into(iconView);
        userNameView.setText("未登录");
        scoreView.setText("登录享更多特权哦");
    }

    /**
     * Dialog state shared between showDecodeDialog and its listeners. decodeCheckedItem is the
     * preselected row, and decodeChoice is the row the user taps.
     */
    TextView myDecodeTitleView;
    int decodeCheckedItem = 0;
    int decodeChoice;

    private void showDecodeDialog() {
        String[] decodes = {"ijk硬解", "ijk软解", "系统播放器"};
        // Reset to -1 each time the dialog opens, so pressing OK without tapping a row leaves the
        // saved decoder unchanged.
        decodeChoice = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择解码");
        String decode = (String) SharedPreferencesUtils.getParam(MyActivity.this, "DECODE", "ijk1");
        // Dialog rows are ordered hardware, software, system. This maps "ijk1" to 0, "ijk0" to 1,
        // "media" to 2, and anything else to row 0.
        if (decode != null) {
            switch (decode) {
                case "ijk0":
                    decodeCheckedItem = 1;
                    break;
                case "ijk1":
                    decodeCheckedItem = 0;
                    break;
                case "media":
                    decodeCheckedItem = 2;
                    break;
                default:
                    decodeCheckedItem = 0;
                    break;
            }
        }
        builder.setSingleChoiceItems(decodes, decodeCheckedItem, (dialogInterface, i) -> {
            decodeChoice = i;
        });
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            if (decodeChoice != -1) {
                // Starts as "ijk1" so that row 0 and any unexpected index both save hardware
                // decoding.
                String decodeStr = "ijk1";
                switch (decodeChoice) {
                    case 0:
                        myDecodeTitleView.setText("ijk硬解");
                        break;
                    case 1:
                        myDecodeTitleView.setText("ijk软解");
                        decodeStr = "ijk0";
                        break;
                    case 2:
                        myDecodeTitleView.setText("系统播放器");
                        decodeStr = "media";
                        break;
                    default:
                        myDecodeTitleView.setText("ijk硬解");
                        break;
                }
                SharedPreferencesUtils.setParam(MyActivity.this, "DECODE", decodeStr);
            }
        });
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
        });
        builder.show();
    }

    /**
     * Same roles as the decoder fields, for the aspect ratio dialog.
     */
    TextView myRatioTitleView;
    int ratioCheckedItem = 0;
    int ratioChoice;

    private void showRatioDialog() {
        // The row labels use full-width colons for display, while stored values and the title use
        // the ASCII "4:3" and "16:9".
        String[] ratios = {"全屏", "原始", "4：3", "16：9"};
        ratioChoice = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择比例");
        String my_ratio = (String) SharedPreferencesUtils.getParam(MyActivity.this, "ratio", "full");
        if (my_ratio != null) {
            switch (my_ratio) {
                case "full":
                    ratioCheckedItem = 0;
                    break;
                case "origin":
                    ratioCheckedItem = 1;
                    break;
                case "4:3":
                    ratioCheckedItem = 2;
                    break;
                case "16:9":
                    ratioCheckedItem = 3;
                    break;
                default:
                    ratioCheckedItem = 0;
                    break;
            }
        }
        builder.setSingleChoiceItems(ratios, ratioCheckedItem, (dialogInterface, i) -> {
            ratioChoice = i;
        });
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            if (ratioChoice != -1) {
                // Starts as "16:9" because row 3 sets no value of its own and relies on this
                // initial one.
                String ratioStr = "16:9";
                switch (ratioChoice) {
                    case 0:
                        myRatioTitleView.setText("全屏");
                        ratioStr = "full";
                        break;
                    case 1:
                        myRatioTitleView.setText("原始");
                        ratioStr = "origin";
                        break;
                    case 2:
                        myRatioTitleView.setText("4:3");
                        ratioStr = "4:3";
                        break;
                    case 3:
                        myRatioTitleView.setText("16:9");
                        break;
                    default:
                        myRatioTitleView.setText("全屏");
                        ratioStr = "full";
                        break;
                }
                SharedPreferencesUtils.setParam(MyActivity.this, "ratio", ratioStr);
            }
        });
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
        });
        builder.show();
    }

    /**
     * Starts the refresh chain. The raw response is cached under "startStr" before parsing, so an
     * unparsable reply still replaces the cached text even though the update is reported as
     * failed.
     */
    public void refreshSource() {
        Toast.makeText(this, "开始更新节目源！", Toast.LENGTH_SHORT).show();
        OkHttpClientManager.getAsyn(ApiUtils.addParams(MyActivity.this, NetConstant.STATUS), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                //将内容保存到本地
                SharedPreferencesUtils.setParam(MyActivity.this, "startStr", response);
                try {
                    startBean = StartBean.fromJSONData(response);
                    // timeMiss is server time minus local time, both in seconds. A server time of
                    // 1000 against a local 990 gives 10.
                    long time = (new Date().getTime()) / 1000;//本地时间
                    StartActivity.timeMiss = startBean.serTime - time;
                    //保存用户token
                    SharedPreferencesUtils.setParam(MyActivity.this, "userToken", startBean.userToken);
                    SharedPreferencesUtils.setParam(MyActivity.this, "desc", startBean.desc);
                    downloadSource();
                } catch (Exception e) {
                    showDialog("更新失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showDialog("更新失败");
            }
        });
    }

    public void downloadSource() {
        // The archive name from the start data serves both as the URL's last path part and as the
        // local file name in the app's private files directory.
        String url = NetConstant.HOST + "/api/" + startBean.sourceName;
        Log.i("kdslist", "=====>" + url);
        String downloadPath = getFilesDir().getPath() + "/";
        String downloadName = startBean.sourceName;
        download(url, downloadPath, downloadName);
    }

    public void download(String url, final String filepath, final String filename) {
        // The library saves the body to filepath/filename. Only a completed file leads on to the
        // database import.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filepath, filename) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(File response) {
                // The new source version is stored before the import runs, so it stays recorded
                // even if initListData then fails.
                SharedPreferencesUtils.setParam(MyActivity.this, "sourceVersion", startBean.sourceVersion);
                try {
                    initListData();
                } catch (Exception e) {
                    showDialog("节目源下载失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void inProgress(float arg0, long arg1) {
                System.out.println("Exception:" + "arg0:" + arg0 + "arg1:" + arg1);
            }

            @Override
            public void onError(Call arg0, Exception e) {
                showDialog("节目源下载失败！");
                System.out.println("Exception:" + e.toString());
            }

        });
    }

    /**
     * Replaces the channel table with the list in the downloaded archive. On success the archive
     * is removed, and a dialog reports either outcome.
     */
    public void initListData() {
        String filepath = getFilesDir().getPath();
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // All rows of tvlist_table are removed before the new list is inserted, inside the
            // transaction, so a failed import keeps the old list.
            database.execSQL("DELETE FROM tvlist_table");
            Log.i("sql", "开始将节目源写入数据库");
            // Reads the named entry from inside the downloaded zip. Its text must be a JSON array
            // of channel objects.
            String json = FileUtil.readZipFile(filepath + "/" + startBean.sourceName, "channellist_for_91ktv.txt");
            JSONArray channellist = new JSONArray(json);
            for (int i = 0; i < channellist.length(); i++) {
                JSONObject channel = null;
                try {
                    channel = channellist.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (channel != null) {
                    // Missing fields become empty strings, and a missing chid becomes "0". Each
                    // row starts with issave '0', and an element that is not an object is skipped.
                    database.execSQL("insert into tvlist_table (chid,ename,name,icon,prov,types,path,urls,issave) values (?,?,?,?,?,?,?,?,'0')",
                            new Object[]{
                                    String.valueOf(channel.optInt("chid")),
                                    channel.optString("ename"),
                                    channel.optString("name"),
                                    channel.optString("icon"),
                                    channel.optString("prov"),
                                    channel.optString("types"),
                                    channel.optString("path"),
                                    channel.optString("urls")});
                }
            }
            // Rows become visible only after setTransactionSuccessful. An exception before this
            // point leaves the delete and the inserts uncommitted.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            dbHelper.close();

            // The archive is deleted only after the rows are committed, so a failed import leaves
            // it on disk.
            File file = new File(getFilesDir().getPath() + "/" + startBean.sourceName);
            if (file.exists()) {
                file.delete();
            }
            showDialog("更新成功！");
        } catch (Exception e) {
            // Ending the transaction without setTransactionSuccessful rolls back the delete and
            // the inserts. The checks keep endTransaction from running on a closed database or
            // outside a transaction.
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            dbHelper.close();
            showDialog("节目源写入数据库失败！");
            e.printStackTrace();
        }
    }

    /**
     * Every step of the refresh reports through here. Network callbacks can arrive after the user
     * leaves, so nothing is shown once the activity is finishing.
     */
    private void showDialog(String text) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle("更新节目源")
                    .setMessage(text)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume so the header catches logins, logouts and profile edits made on
        // other screens.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Read once per click. Only the user row uses it: empty opens login, otherwise profile
        // editing with the loaded userInfo, which may still be null.
        String userToken = (String) SharedPreferencesUtils.getParam(MyActivity.this, "userToken", "");
        switch (v.getId()) {
            case R.id.my_user:
                if (TextUtils.isEmpty(userToken)) {
                    startActivity(new Intent(MyActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(MyActivity.this, EditUserInfoActivity.class);
                    intent.putExtra("userInfoBean", userInfo);
                    startActivity(intent);
                }
                break;
            case R.id.my_exit:
                finish();
                break;
            case R.id.my_decode:
                showDecodeDialog();
                break;
            case R.id.my_ratio:
                showRatioDialog();
                break;
            case R.id.my_openurl:
                startActivity(new Intent(MyActivity.this, OpenUrlActivity.class));
                break;
            case R.id.my_zdy:
                startActivity(new Intent(MyActivity.this, TvListLoadActivity.class));
                break;
            case R.id.my_update:
                // The file name joins the update's apkVersion and the current time from
                // Utils.getNwTime. UpdateManager then checks for a newer version and handles the
                // download.
                String apkName = "91ktv-" + Utils.getStartBean(this).updateBean.apkVersion + "-" + Utils.getNwTime() + ".apk";
                UpdateManager manager = new UpdateManager(MyActivity.this, Utils.getStartBean(MyActivity.this).updateBean.apkUrl, apkName);
                manager.checkUpdateManually();
                break;
            case R.id.my_about:
                startActivity(new Intent(MyActivity.this, AboutUSActivity.class));
                break;
            case R.id.my_mzsm:
                startActivity(new Intent(MyActivity.this, DisclaimerActivity.class));
                break;
        }
    }
}
