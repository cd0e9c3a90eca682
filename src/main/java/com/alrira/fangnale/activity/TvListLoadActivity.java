/*
 * Lets the user keep a custom channel list as a text file in a fixed folder on external storage,
 * imports it into the deflist_table database table, and shows it as a province list beside a
 * channel list whose taps open a player. onCreate wires the views, then on API 23 and above waits
 * for storage permission before initData runs. initData hashes the file with MD5 and re-imports it
 * only when the hash differs from the one saved in preferences. After an import, or when nothing
 * changed, initDefView fills both lists; with no file or no provinces the WebView shows a help
 * page instead. The edit button toggles an inline editor whose save rewrites the file and calls
 * initData again.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class TvListLoadActivity extends Activity implements View.OnClickListener {

    /**
     * Its label tracks the screen state: "创建" while the help page shows, "编辑" while the list
     * shows, "保存" while the editor is open.
     */
    private TextView editButton;
    /**
     * Inline editor panel; onClick reads its visibility to choose between saving and opening, and
     * between closing the editor and leaving the activity.
     */
    private View editView;
    private EditText input;
    private WebView mWebView;
    private RelativeLayout defView;
    private ListView defProvListView,defChListView;
    private List<String> defProvList;
    /**
     * Channels of the selected province; a province tap clears and refills this same list instead
     * of replacing it.
     */
    private List<DefChannelBean> defChList;
    private ProvListAdapterV provAdapter;
    private DefChListAdapterV defChListAdapter;
    /**
     * Selected province; initDefView starts it at the first province returned by the database.
     */
    private String curProv;
    /**
     * Next chid given to a newly inserted channel; it starts at 1, rises by one per insert, and is
     * kept across imports in the same activity instance.
     */
    private int startChId=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tvlistload);
        ((TextView) findViewById(R.id.top_name)).setText("自定义");
        findViewById(R.id.tvlistload_back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.wv);
        defView = (RelativeLayout) findViewById(R.id.def);
        defProvListView = (ListView) findViewById(R.id.def_prov_list);
        defChListView = (ListView) findViewById(R.id.def_ch_list);

        TextView show = (TextView) findViewById(R.id.image_show);
        show.setText("设置");
        show.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.edit_tvlist);
        editButton.setOnClickListener(this);
        editView = findViewById(R.id.edit);
        input = (EditText) findViewById(R.id.tvlist_input);
        // Called last, since initData and the views it shows depend on every field assigned above.
        goPermission();
    }

    private void goPermission() {
        // Runtime permissions exist only from API 23; on older systems they are granted at
        // install, so data loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            initData();
        }
    }

    //检测是否已经授予权限
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了
        if (lackedPermission.size() == 0) {
            initData();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The callback ignores the request code and re-checks the permission itself rather
            // than reading grantResults.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            // Without the permission the activity cannot read the file, so the user must either
            // grant it or leave.
            noPermissionDialog();
        }

    }

    /**
     * Both buttons finish the activity; "去授权" first opens this app's system details screen so the
     * permission can be granted there.
     */
    private void noPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView descView = (TextView) dialogView.findViewById(R.id.dialog_desc);
        TextView yesBtn = (TextView) dialogView.findViewById(R.id.dialog_yes);
        TextView noBtn = (TextView) dialogView.findViewById(R.id.dialog_no);
        titleView.setText("缺少必要权限");
        descView.setText("需要存储权限才能使用自定义功能");
        yesBtn.setText("去授权");
        noBtn.setText("算了");

        builder.setView(dialogView);
        AlertDialog dialog = builder.show();
        yesBtn.setOnClickListener(view -> {
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);
            finish();
            dialog.dismiss();
        });
        noBtn.setOnClickListener(view -> {
            finish();
            dialog.dismiss();
        });
    }

    /**
     * Returns the file's text with each line ending in CRLF, or "" when the file is missing; it
     * decodes with the platform default charset, unlike initData, which detects the charset.
     */
    public static String getTvListStr() {
        String ret = "";
        String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/";
        String FILE_PATH = DIR + "tvlist.txt";
        if (new File(FILE_PATH).exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(FILE_PATH);
                ret = getString(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A CRLF is appended after every line, the last one included, so "a" and "b" on two lines come
     * back as "a\r\nb\r\n".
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
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


    /**
     * filePath names a folder ending in a separator, and "tvlist.txt" is appended to it; the old
     * file is deleted, so the result holds only strcontent plus a trailing CRLF.
     */
    public static void writeTxtToFile(String strcontent, String filePath) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath);

        String strFilePath = filePath + "tvlist.txt";
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // makeFilePath may already have created the file, so deleting and recreating it
            // guarantees an empty file before writing.
            file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            // Mode "rwd" makes each write of file content go straight to storage.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            // The file was just recreated, so its length is 0 and writing starts at the beginning.
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Creates the folder, then an empty tvlist.txt if none exists; failures are printed, not
     * thrown.
     */
    public static void makeFilePath(String filePath) {
        makeRootDirectory(filePath);
        try {
            File file;
            file = new File(filePath + "tvlist.txt");
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void makeRootDirectory(String filePath) {
        File file;
        try {

            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last folder of the path, not any missing parents.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    private void initData() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt";
        File file = new File(filePath);
        // A missing file, or a folder of that name, sends the user to the help page.
        if (file.exists() && !file.isDirectory()) {
            String md5 = getFileMD5(filePath);
            Log.i("TvListLoadActivity", "文件md5=====>" + md5);
            String savedMd5 = (String) SharedPreferencesUtils.getParam(this, "tvlistFileMd5", "");
            // Re-import happens only when the content hash differs from the one stored after the
            // last successful import.
            if (!md5.equals(savedMd5)) {
                Log.i("TvListLoadActivity", "=====>文件变化");
                try {
                    // Strips a UTF-8 BOM in place before reading, so the first line's name does
                    // not begin with the BOM character.
                    trimBom(filePath);
                    FileInputStream fis = new FileInputStream(filePath);

                    InputStreamReader isr = new InputStreamReader(fis, codeString(filePath));
                    BufferedReader br = new BufferedReader(isr);

                    String readLine;
                    try {
                        DBHelper def = new DBHelper(this);
                        SQLiteDatabase db = def.getReadableDatabase();
                        // Each import rebuilds the table from scratch, so channels removed from
                        // the file disappear.
                        db.execSQL("delete from deflist_table");
                        // One transaction wraps all the inserts and updates for the lines below.
                        db.beginTransaction();
                        while ((readLine = br.readLine()) != null) {
                            String[] split = readLine.split(",");
                            int l = split.length;
                            // Lines without a comma, blank lines among them, are skipped; "Ch1,"
                            // also splits to one field, since split drops trailing empty strings.
                            if (l < 2)//不合法数据
                                continue;
                            // The bar is escaped because split takes a regex; only exactly two
                            // parts count as prov and name, so "a|b|c" falls to the else branch
                            // with the whole field as the name.
                            String[] split1 = split[0].split("\\|");
                            String name, prov;
                            StringBuilder urlss;
                            if (split1.length == 2) {
                                prov = split1[0];
                                name = split1[1];
                                StringBuilder builder = new StringBuilder();
                                // The fields after the name are joined back with commas, so URLs
                                // that themselves contain commas come out whole.
                                for (int i = 1; i < l; i++) {
                                    builder.append(split[i]).append(",");
                                }
                                // Drops the comma the loop appended after the last field.
                                String substring = builder.substring(0, builder.length() - 1);
                                urlss = new StringBuilder(substring);
                                if (def.isNameInDef("deflist_table", name)) {//已经存在,进行源的增加
                                    String urls = def.getDefUrlsByName("deflist_table", name) + "#@" + urlss.toString();
                                    db.execSQL("update deflist_table set urls=? where name=?", new String[]{urls, name});
                                } else {
                                    db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)", new String[]{startChId + "", name, prov, urlss.toString()});
                                    startChId++;
                                }
                            } else {
                                name = split[0];//频道名
                                StringBuilder builder = new StringBuilder();
                                for (int i = 1; i < l; i++) {
                                    builder.append(split[i]).append(",");
                                }
                                String substring = builder.substring(0, builder.length() - 1);
                                urlss = new StringBuilder(substring);
                                if (def.isNameInDef("deflist_table", name)) {//已经存在,进行源的增加
                                    String urls = def.getDefUrlsByName("deflist_table", name) + "#@" + urlss.toString();
                                    db.execSQL("update deflist_table set urls=? where name=?", new String[]{urls, name});
                                } else {
                                    // Lines without a province are filed under "未分类".
                                    db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)", new String[]{startChId + "", name, "未分类", urlss.toString()});
                                    startChId++;
                                }
                            }
                        }
                        br.close();
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.close();
                        def.close();
                        // The hash is stored only after the transaction commits, so an import that
                        // throws is tried again next time.
                        SharedPreferencesUtils.setParam(this, "tvlistFileMd5", md5);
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
            } else {
                Log.i("TvListLoadActivity", "=====>文件无变化");
                initDefView();
            }


        } else {
            Log.i("TvListLoadActivity", "=====>文件不存在");
            readHtmlFormAssets();
        }
    }

    /**
     * Hex digit lookup indexed by the 0–15 value of a nibble.
     */
    private static final String[] strHex = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b",
            "c", "d", "e", "f"};

    /**
     * Produces the digest as lowercase hex, two digits per byte: byte -1 becomes 255 and gives
     * "ff", byte 10 gives "0a". On an exception it returns whatever has been built, which is empty
     * when the digest never ran.
     */
    public static String getFileMD5(String path){
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] mdBytes = digest.digest(FileUtils.readFile(new File(path)));
            int n;
            for (byte temp : mdBytes) {
                // Java bytes are signed, so negative values are moved into 0–255 before splitting
                // into high and low nibbles.
                n = temp;
                if (n < 0)
                    n = 256 + n;
                int d1 = n / 16;
                int d2 = n % 16;
                sb.append(strHex[d1]).append(strHex[d2]);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 移除utf-8文件的BOM头。
     *
     * @throws IOException
     */
    public static void trimBom(String filename) throws IOException {
        InputStream fis = new FileInputStream(filename);
        InputStream ins = getInputStream(fis);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (ins.available() > 0) {
            n = ins.read(buffer, 0, 4096);
            out.write(buffer, 0, n);
        }
        ins.close();
        fis.close();
        out.close();
        FileOutputStream fos = new FileOutputStream(filename);
        fos.write(out.toByteArray());
        fos.close();
    }

    /**
     * 返回一个InputStream，检测utf-8文件的BOM头，并跳过BOM头
     *
     * @throws IOException
     */
    public static InputStream getInputStream(InputStream ins) throws IOException {
        // 最多需要退回两个字节
        PushbackInputStream pbis = new PushbackInputStream(ins, 2);
        int first = pbis.read();
        if (first != 0xef) {
            if (first != -1) {
                pbis.unread(first);
            }
        } else {
            int second = pbis.read();
            if (second != 0xbb) {
                if (second != -1) {
                    pbis.unread(second);
                }
                pbis.unread(0xef);
            } else if (pbis.read() != 0xbf) {
                throw new IOException("错误的UTF-8格式文件");
            }
        }
        return pbis;
    }


    // 判断文本文件字符集方法
    public static String codeString(String fileName) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(
                new FileInputStream(fileName));
        // Packs the first two bytes into one int. On an empty file both reads return -1, so p is
        // -257 and falls through to the default, where an empty file decodes as UTF-8.
        int p = (bin.read() << 8) + bin.read();
        Log.i("TvListLoadActivity","codeString=====>"+p);
        String code;
        switch (p) {
            // EF BB is how a UTF-8 BOM begins; in initData, trimBom has already removed it before
            // this runs.
            case 0xefbb:
            case 0xe5a4:
                code = "UTF-8";
                break;
            // FF FE starts a little-endian UTF-16 BOM; Java's "Unicode" is an alias of UTF-16,
            // whose decoder reads the BOM to set the byte order.
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                // No mark: UTF-8 when the whole file decodes as UTF-8, otherwise GBK.
                try {
                    StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(FileUtils.readFile(new File(fileName))));
                    code = "UTF-8";
                } catch (CharacterCodingException e) {
                    code = "GBK";
                }
        }
        bin.close();
        Log.d("TvListLoadActivity", "find text code ===>" + code);
        return code;
    }

    /**
     * 界面改变
     */
    private void initDefView() {
        DBHelper def = new DBHelper(this);
        defProvList = def.getDefProvs("deflist_table");
        if (defProvList.size()<1){
            def.close();
            readHtmlFormAssets();
        }else {
            mWebView.setVisibility(View.GONE);
            defView.setVisibility(View.VISIBLE);
            editButton.setText("编辑");
            curProv = defProvList.get(0);
            defChList = def.getDefChByProv("deflist_table", curProv);
            def.close();
            provAdapter = new ProvListAdapterV(defProvList,curProv);
            defProvListView.setAdapter(provAdapter);
            provAdapter.notifyDataSetChanged();
            defChListAdapter = new DefChListAdapterV(defChList,"");
            defChListView.setAdapter(defChListAdapter);
            defChListAdapter.notifyDataSetChanged();

            // The province tap listener keeps using the same helper for its later channel queries.
            defProvListView.setOnItemClickListener((parent, view, position, id) -> {
                curProv = defProvList.get(position);
                defChList.clear();
                defChList.addAll(def.getDefChByProv("deflist_table",curProv));
                // Passes the new selection to the province adapter before it redraws.
                provAdapter.curProv = curProv;
                provAdapter.notifyDataSetChanged();
                if (defChListAdapter==null)
                    defChListAdapter =new DefChListAdapterV(defChList,"");
                defChListAdapter.notifyDataSetChanged();
            });
            defChListView.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> list = new ArrayList<>();
                // A channel's sources are stored joined by "#@"; splitting them back gives the
                // playback order, and the first source decides which player opens.
                Collections.addAll(list, defChList.get(position).urls.split("#@"));
                if (list.get(0).startsWith("kdsid://")){
                    Intent intent = new Intent(this, IjkGovPlayerActivity.class);
                    intent.putExtra("ename",list.get(0).replace("kdsid://",""));
                    intent.putExtra("name",defChList.get(position).name);
                    intent.putExtra("path","");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, IjkDefPlayerActivity.class);
                    intent.putStringArrayListExtra("urls", list);
                    intent.putExtra("ename", defChList.get(position).name);
                    intent.putExtra("name", defChList.get(position).name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            });
        }
    }

    //读取assets中的帮助文本
    private void readHtmlFormAssets() {
        editButton.setText("创建");
        defView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Color 0 is fully transparent, so the layout behind shows through the page.
        mWebView.setBackgroundColor(0);
        mWebView.loadUrl("file:///android_asset/html/tvList_help.html");
    }

    //关闭软键盘
    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The input field's window token identifies the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(input.getWindowToken(),
                    0);
        }
    }



    /**
     * 自定义源设置弹窗
     */
    private void showMsgDialog() {
        // A dialog shown on a finishing activity fails with a bad window token, so none is shown
        // then.
        if (!TvListLoadActivity.this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TvListLoadActivity.this, R.style.Theme_Transparent);
            View dialogView = LayoutInflater.from(TvListLoadActivity.this).inflate(R.layout.dialog_zdy_set, null);
            TextView yesBtn = (TextView) dialogView.findViewById(R.id.dialog_yes);
            TextView noBtn = (TextView) dialogView.findViewById(R.id.dialog_no);

            builder.setView(dialogView);
            Dialog dialog = builder.show();
            yesBtn.setOnClickListener(view -> {
                SharedPreferencesUtils.setParam(TvListLoadActivity.this, "isAddZdySourceToGov", true);
                dialog.dismiss();
            });
            noBtn.setOnClickListener(view -> {
                SharedPreferencesUtils.setParam(TvListLoadActivity.this, "isAddZdySourceToGov", false);
                dialog.dismiss();
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_tvlist:
                if (editView.getVisibility() == View.VISIBLE) {
                    String s = input.getText().toString().trim();
                    Log.i("tvlist", s);
                    // The folder path ends in a slash because writeTxtToFile appends the file
                    // name; initData then sees a new hash and re-imports.
                    writeTxtToFile(s, Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/");
                    editView.setVisibility(View.GONE);
                    editButton.setText("编辑");
                    closeKeyBoard();
                    initData();
                } else {
                    editButton.setText("保存");
                    input.setText(getTvListStr());
                    editView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvlistload_back:
                if (editView.getVisibility() == View.VISIBLE) {
                    editButton.setText("编辑");
                    editView.setVisibility(View.GONE);
                    closeKeyBoard();
                } else {
                    finish();
                }
                break;
            case R.id.image_show:
                showMsgDialog();
                break;
            default:
                break;
        }
    }
}
