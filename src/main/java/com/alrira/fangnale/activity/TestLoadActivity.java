/*
 * Lets the user test a plain-text channel list stored as testlist.txt on external storage. Once
 * the storage permission is confirmed, initData hashes the file with MD5. Only when that hash
 * differs from the one saved in preferences does it strip a UTF-8 BOM, pick a charset and rebuild
 * test_table inside one transaction. initDefView then reads categories and channels back from
 * test_table into two lists, and tapping a channel starts IjkDefPlayerActivity with that channel's
 * URLs. With no file, or no categories, a bundled help page is shown in the WebView instead. The
 * edit button toggles an editor that loads the file text; saving rewrites the file and calls
 * initData again.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.DefChListAdapterV;
import com.alrira.fangnale.adapter.ProvListAdapterV;
import com.alrira.fangnale.bean.DefChannelBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.tencent.tinker.android.dex.util.FileUtils;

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
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 测试直播源加载
 */

public class TestLoadActivity extends Activity implements View.OnClickListener {
    /**
     * Its label also tells which mode the screen is in: "创建" while the help page shows, "编辑" while
     * the lists show, "保存" while the editor is open.
     */
    private TextView editButton;
    /**
     * onClick reads this view's visibility to decide whether the editor is open, so showing or
     * hiding it is what switches modes.
     */
    private View editView;
    private EditText input;
    private WebView mWebView;

    //默认
    private RelativeLayout defView;
    private ListView defProvListView, defChListView;
    private List<String> defProvList;
    /**
     * The channel adapter holds this same list object, and the category click refills it in place,
     * so no new adapter is needed.
     */
    private List<DefChannelBean> defChList;
    private ProvListAdapterV provAdapter;
    private DefChListAdapterV defChListAdapter;
    /**
     * Selected category, shared by the category adapter's highlight and the channel reload.
     */
    private String curProv;
    /**
     * Next chid to insert. It is not reset between rebuilds, so after importing 3 channels, a
     * second import in the same activity starts at 4.
     */
    private int startChId = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tvlistload);
        ((TextView) findViewById(R.id.top_name)).setText("批量测试");
        findViewById(R.id.tvlistload_back).setOnClickListener(this);
        mWebView = findViewById(R.id.wv);
        defView = findViewById(R.id.def);
        defProvListView = findViewById(R.id.def_prov_list);
        defChListView = findViewById(R.id.def_ch_list);
        editButton = findViewById(R.id.edit_tvlist);
        editButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.image_show)).setOnClickListener(this);
        editView = findViewById(R.id.edit);
        input = (EditText) findViewById(R.id.tvlist_input);

        // Called last because initData and the views it updates need every findViewById above to
        // have run.
        goPermission();
    }

    /**
     * 获取权限
     */
    private void goPermission() {
        // Below API 23, permissions are granted at install time, so data can load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态权限
            checkAndRequestPermission();
        } else {
            initData();
        }
    }

    /**
     * 检查并请求权限
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，不需要重复申请。
        if (lackedPermission.size() == 0) {
            initData();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The answer comes back in onRequestPermissionsResult, which ignores this request code
            // and checks the permission itself.
            requestPermissions(requestPermissions, 0x400);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current grant state rather than grantResults, so the outcome does not depend
        // on the arrays passed in.
        boolean hasAllPermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        if (hasAllPermission) {
            initData();
        } else {
            noPermissionDialog();
        }
    }

    /**
     * 无权限
     */
    private void noPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TestLoadActivity.this);
        LayoutInflater inflater = LayoutInflater.from(TestLoadActivity.this);
        View layout = inflater.inflate(R.layout.dialog_notice, null);
        TextView title = layout.findViewById(R.id.dialog_title);
        TextView desc = layout.findViewById(R.id.dialog_desc);
        TextView yes = layout.findViewById(R.id.dialog_yes);
        TextView no = layout.findViewById(R.id.dialog_no);
        title.setText("缺少必要权限");
        desc.setText("需要存储权限才能使用自定义功能");
        yes.setText("去授权");
        no.setText("算了");

        builder.setView(layout);
        // show() builds and displays the dialog in one call and returns it, so both button
        // listeners can dismiss it.
        final AlertDialog dialog = builder.show();
        // Opens this app's system settings page and finishes, so the permission is only checked
        // again when the activity is started anew.
        yes.setOnClickListener(view -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            finish();
            dialog.dismiss();
        });
        no.setOnClickListener(view -> {
            finish();
            dialog.dismiss();
        });
    }

    /**
     * 获取sdcard上本地直播源内容
     *
     * @return 本地直播源内容
     */
    private String getTvListStr() {
        // Same location that initData reads and writeTxtToFile writes. A missing or unopenable
        // file gives "", so the editor opens empty.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/testlist.txt";
        File file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream inputStream;
                inputStream = new FileInputStream(path);
                // getString closes the reader, which also closes this stream.
                return getString(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads with the platform default charset and adds CRLF after every line, the last included,
     * so "a\nb" comes back as "a\r\nb\r\n". On an IOException it returns whatever was read up to
     * that point.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader;
        inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 将字符串写入到文本文件中
     */
    private void writeTxtToFile(String strcontent, String filePath) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath);

        // The file name is appended directly, so filePath must end with a separator; onClick
        // passes a path ending in "/".
        String strFilePath = filePath + "testlist.txt"; //直播源文件名
        String strContent = strcontent + "\r\n";

        try {
            File file = new File(strFilePath);
            // Deleting and recreating leaves an empty file, so seek(file.length()) lands at 0 and
            // the new text replaces the old instead of being appended.
            file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            // In "rwd" mode each write reaches storage before write returns.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // getBytes uses the platform default charset. codeString later detects the charset
            // when the file is imported.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    // 生成文件
    private void makeFilePath(String filePath) {
        //生成文件夹
        makeRootDirectory(filePath);
        //生成文件
        try {
            // Pre-creates the file; writeTxtToFile then deletes and recreates it anyway.
            File file = new File(filePath + "testlist.txt");
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 生成文件夹
    private static void makeRootDirectory(String filePath) {
        File file;
        try {
            file = new File(filePath);
            // mkdir creates only the last path element; writeTxtToFile separately calls mkdirs on
            // the parent.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    private void initData() {
        String tvListUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/testlist.txt";
        File tvListFile = new File(tvListUrl);

        // A directory with this name is handled the same as a missing file.
        if (tvListFile.exists() && !tvListFile.isDirectory()) {
            String md5 = getFileMD5(tvListUrl);
            Log.i("TestLoadActivity", "文件md5=====>" + md5);
            // Holds the hash of the last file imported successfully. On the first run there is
            // none, so the file is imported.
            String sdMD5 = (String) SharedPreferencesUtils.getParam(this, "testlistFileMd5", "");
            if (md5.equals(sdMD5)) {
                Log.i("TestLoadActivity", "=====>文件无变化");
                initDefView();
            } else {
                Log.i("TestLoadActivity", "=====>文件变化");
                try {
                    //去除文件bom
                    trimBom(tvListUrl);

                    // Reopened after trimBom rewrote the file in place, so parsing starts at the
                    // first character and not at a BOM.
                    FileInputStream fileInputStream = new FileInputStream(tvListUrl);
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, codeString(tvListUrl));
                    BufferedReader bufr = new BufferedReader(inputStreamReader);

                    String line;

                    try {
                        DBHelper dbHelper = new DBHelper(this);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Runs before beginTransaction, so the table is emptied even if the import
                        // later fails.
                        db.execSQL("delete from test_table");
                        db.beginTransaction();
                        while ((line = bufr.readLine()) != null) {
                            //以逗号分割成一维数组 如 CCA-1，原来频道，中央,广东,广西,广西组播
                            String[] arr = line.split(",");
                            int arrlen = arr.length;
                            // split drops trailing empty strings, so a line like "CCTV-1," gives
                            // one element and is skipped, as are blank lines and lines with no
                            // comma.
                            if (arrlen >= 2) {//至少有两个，频道名和地址，如 CCA-1，原来频道
                                String[] name_prov = arr[0].split("\\|");//分割频道名称// 如 CCA-1
                                // Exactly one '|' is needed. "a|b|c" or no '|' falls to the
                                // uncategorized branch, which uses the whole first field as the
                                // name.
                                if (name_prov.length == 2) {//有分类
                                    String prov = name_prov[0];//分类
                                    String name = name_prov[1];//频道

                                    StringBuilder urls = new StringBuilder();
                                    for (int i = 1; i < arrlen; i++) {
                                        urls.append(arr[i]).append(",");
                                    }
                                    //到url集合
                                    String result = urls.substring(0, urls.length() - 1);//频道地址// 原来频道
                                    //保存数据
                                    //有重复频道名时，取出之前的url，加上新的url，再更新db
                                    if (dbHelper.isNameInDef("test_table", name)) {
                                        // A repeated name is matched by name alone: its URLs are
                                        // appended with "#@", so "u1" then "u2" gives "u1#@u2",
                                        // and the later line's category is ignored.
                                        String oldUrls = dbHelper.getDefUrlsByName("test_table", name);
                                        db.execSQL("update test_table set urls=? where name=?", new String[]{oldUrls + "#@" + result, name});
                                    } else {
                                        // chid is stored as the decimal text of startChId.
                                        db.execSQL("insert into test_table (chid,name,prov,urls) values (?,?,?,?)",
                                                new String[]{"" + startChId, name, prov, result});

                                        startChId += 1;
                                    }
                                } else {//没有分类
                                    // Lines without a category are stored under "未分类".
                                    String name = arr[0];//频道

                                    StringBuilder urls = new StringBuilder();
                                    for (int i = 1; i < arrlen; i++) {
                                        urls.append(arr[i]).append(",");
                                    }
                                    //组织url
                                    String result = urls.substring(0, urls.length() - 1);//频道地址
                                    //保存数据
                                    //有重复频道名时，取出之前的url，加上新的url，再更新db
                                    if (dbHelper.isNameInDef("test_table", name)) {
                                        // Same merge as the categorized branch: old and new URLs
                                        // joined by "#@".
                                        String oldUrls = dbHelper.getDefUrlsByName("test_table", name);
                                        db.execSQL("update test_table set urls=? where name=?", new String[]{oldUrls + "#@" + result, name});
                                    } else {
                                        db.execSQL("insert into test_table (chid,name,prov,urls) values (?,?,?,?)",
                                                new String[]{"" + startChId, name, "未分类", result});

                                        startChId += 1;
                                    }
                                }
                            }
                        }

                        bufr.close();
                        // The commit is reached only after every line has been read without an
                        // IOException.
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.close();
                        dbHelper.close();

                        // The hash is saved only after the commit, so an import that throws is
                        // tried again the next time initData runs.
                        SharedPreferencesUtils.setParam(this, "testlistFileMd5", md5);

                        initDefView();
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
            }
        } else {
            Log.i("TestLoadActivity", "=====>文件不存在");
            //读取默认html
            readHtmlFormAssets();
        }
    }

    /**
     * Hex digits indexed by a 0-15 value, used to turn digest bytes into text.
     */
    private static final String[] strHex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 获取文件md5
     *
     * @param path 文件路径
     * @return md5
     */
    public static String getFileMD5(String path) {

        StringBuilder string = new StringBuilder();

        byte[] b;

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");

            // Reads the whole file into memory before hashing.
            b = digest.digest(FileUtils.readFile(new File(path)));

            // Each int here is a signed byte widened.
            for (int value : b) {

                // Example: byte 0xA3 arrives as -93, becomes 163, gives d1=10 and d2=3, written as
                // "a3". A 16-byte digest becomes 32 characters; on an exception, whatever was
                // built so far (possibly "") is returned.
                if (value < 0)

                    value += 256;

                int d1 = value / 16;
                int d2 = value % 16;

                string.append(strHex[d1]).append(strHex[d2]);

            }

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return string.toString();
    }

    /**
     * 去除bom，再保存文件
     */
    public static void trimBom(String url) throws IOException {
        // Reads through getInputStream so any BOM bytes are consumed and not copied back.
        FileInputStream copyFis = new FileInputStream(url);
        InputStream copyIs = getInputStream(copyFis);
        //先把去掉bom的内容读入内存，再写回原文件
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copying stops as soon as available() reports 0 or read returns -1.
        while ((copyIs.available()) > 0 && (count = copyIs.read(buffer, 0, 4096)) != -1) {
            byteArrayOutputStream.write(buffer, 0, count);
        }
        copyIs.close();
        copyFis.close();
        byteArrayOutputStream.close();
        //这时才能出现新的文件流
        FileOutputStream fos = new FileOutputStream(url);
        fos.write(byteArrayOutputStream.toByteArray());
        fos.close();
    }

    //获取无bom输入流
    public static InputStream getInputStream(InputStream is) throws IOException {
        // A pushback size of 2 allows both peeked bytes to be returned to the stream. Traces: EF
        // BB BF is consumed; EF 41 is unread, leaving the stream unchanged; EF BB followed by any
        // other byte throws.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(is, 2);
        int first = pushbackInputStream.read();
        if (first == 0xef) {
            int s = pushbackInputStream.read();
            if (s == 0xbb) {
                if (pushbackInputStream.read() != 0xbf) {
                    throw new IOException("错误的UTF-8格式文件");
                }
            } else {
                if (s != -1) {
                    pushbackInputStream.unread(s);
                }
                pushbackInputStream.unread(first);
            }
        } else if (first != -1) {
            pushbackInputStream.unread(first);
        }
        return pushbackInputStream;
    }

    /**
     * 获取文件编码
     */
    public static String codeString(String fileName) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(
                new FileInputStream(fileName));
        // Packs the first two bytes into one value, e.g. FF FE gives 0xfffe. Any value not listed
        // is "UTF-8" when the whole file decodes as UTF-8, else "GBK".
        int p = (bin.read() << 8) + bin.read();
        Log.i("TestLoadActivity", "codeString=====>" + p);
        String code;
        switch (p) {
            // EF BB are the first two bytes of the UTF-8 BOM; after trimBom, a BOM file usually
            // reaches the default branch instead.
            case 0xefbb:
            case 0xe5a4:
                code = "UTF-8";
                break;
            // FF FE marks little-endian UTF-16. The name "Unicode" is what InputStreamReader
            // receives.
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                // No mark: UTF-8 when the whole file decodes as UTF-8, otherwise GBK.
                try {
                    // A fresh decoder reports malformed input instead of replacing it, so any
                    // invalid UTF-8 sequence anywhere in the file throws and selects GBK.
                    StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(FileUtils.readFile(new File(fileName))));
                    code = "UTF-8";
                } catch (CharacterCodingException e) {
                    code = "GBK";
                }
        }
        bin.close();
        Log.d("TestLoadActivity", "find text code ===>" + code);
        return code;
    }

    /**
     * 默认
     */
    private void initDefView() {
        DBHelper dbHelper = new DBHelper(this);
        // Reads the categories back from test_table; the first one becomes the selected category.
        defProvList = dbHelper.getDefProvs("test_table");
        if (defProvList.size() >= 1) {
            mWebView.setVisibility(View.GONE);
            defView.setVisibility(View.VISIBLE);
            editButton.setText("编辑");
            curProv = defProvList.get(0);
            defChList = dbHelper.getDefChByProv("test_table", curProv);
            dbHelper.close();
            // The adapter gets curProv so it can mark the selected row; the category click updates
            // that field.
            provAdapter = new ProvListAdapterV(defProvList, curProv);
            defProvListView.setAdapter(provAdapter);
            provAdapter.notifyDataSetChanged();

            defChListAdapter = new DefChListAdapterV(defChList, "");
            defChListView.setAdapter(defChListAdapter);
            defChListAdapter.notifyDataSetChanged();

            defProvListView.setOnItemClickListener((parent, view, position, id) -> {
                curProv = defProvList.get(position);//当前省份
                // Clears and refills the list the channel adapter already holds, so
                // notifyDataSetChanged shows the new category's channels.
                defChList.clear();
                defChList.addAll(dbHelper.getDefChByProv("test_table", curProv));
                provAdapter.curProv = curProv;
                provAdapter.notifyDataSetChanged();
                if (defChListAdapter == null) {
                    defChListAdapter = new DefChListAdapterV(defChList, "");
                }
                defChListAdapter.notifyDataSetChanged();
            });

            defChListView.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> urls = new ArrayList<>();
                // Splits on the same "#@" used when merging duplicate names: "u1#@u2" becomes [u1,
                // u2], and each entry may still contain commas from its line.
                Collections.addAll(urls, defChList.get(position).urls.split("#@"));
                Intent intent = new Intent(this, IjkDefPlayerActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                // The channel name is sent as both ename and name.
                intent.putExtra("ename", defChList.get(position).name);
                intent.putExtra("name", defChList.get(position).name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
        } else {
            dbHelper.close();
            readHtmlFormAssets();
        }
    }

    /**
     * 读取默认html
     */
    private void readHtmlFormAssets() {
        // The label offers to create a list, since the help page means no usable list exists.
        editButton.setText("创建");
        defView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setLoadWithOverviewMode(true);//设置自适应屏幕
        // Colour 0 is fully transparent in ARGB, so the layout behind the page shows through.
        mWebView.setBackgroundColor(0);
        mWebView.loadUrl("file:///android_asset/html/tvTest_help.html");//加载本地文件
    }

    /**
     * 关闭软键盘
     */
    public void closeKeyBoard() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (manager != null) {
            // The input field's window token identifies the window whose keyboard is hidden.
            manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvlistload_back://返回
                // With the editor open, back closes it and keeps the screen; only a press with the
                // editor closed finishes the activity.
                if (editView.getVisibility() == View.VISIBLE) {
                    editButton.setText("编辑");
                    editView.setVisibility(View.GONE);
                    closeKeyBoard();
                } else {
                    finish();
                }
                break;
            case R.id.edit_tvlist:
                if (editView.getVisibility() == View.VISIBLE) {
                    // The text is trimmed, and writeTxtToFile then adds one CRLF at the end.
                    String txt = input.getText().toString().trim();
                    Log.i("tvlist", txt);
                    writeTxtToFile(txt, Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/");
                    editView.setVisibility(View.GONE);
                    editButton.setText("编辑");
                    closeKeyBoard();
                    // initData re-hashes the saved file; only a changed hash rebuilds test_table.
                    initData();
                } else {
                    editButton.setText("保存");
                    // Fills the editor with the current file text, or "" when the file is missing.
                    input.setText(getTvListStr());
                    editView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.image_show:
                startActivity(new Intent(this, ImageShowActivity.class));
                break;
        }
    }

}
