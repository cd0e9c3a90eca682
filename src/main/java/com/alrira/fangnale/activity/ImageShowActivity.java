/*
 * Shows screenshots listed in a text index one at a time, lets the user swipe between them, rename
 * the current one, and start playback of its URL. onCreate reads the index (0.txt in the
 * Screenshots folder of external storage) into nameList as name and URL pairs. showImage displays
 * the entry at curPosition together with the matching <name>.jpg. Renaming reads the whole index
 * as text, replaces the current entry's line, rewrites the file, and only then renames the image
 * and swaps the list entry. curPosition is the cursor shared by swiping, renaming and playing.
 */
package com.alrira.fangnale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.TestChannelBean;
import com.alrira.fangnale.utils.GlideUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description 图片功能展示，重命名，播放，
 */
public class ImageShowActivity extends Activity implements View.OnClickListener {
    /**
     * Entries in index-file order; the size stays fixed after onCreate because renameImage
     * replaces an entry in place.
     */
    private List<TestChannelBean> nameList;
    private TextView nameView;
    private ImageView shotView;
    private TextView topName;
    private EditText edit_text;
    /**
     * Index of the entry on screen; set only by showImage, and read by rename and play.
     */
    private int curPosition = 0;
    /**
     * Total captured once after initData, used as the denominator of the "n/total" title.
     */
    private int imageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_show);
        findViewById(R.id.exit_image_show).setOnClickListener(this);//退出
        topName = (TextView) findViewById(R.id.top_name);//标题名称
        ((TextView) findViewById(R.id.rename)).setOnClickListener(this);//重命名
        ((TextView) findViewById(R.id.play)).setOnClickListener(this);//播放
        nameView = (TextView) findViewById(R.id.channel_name);//名称、地址
        shotView = (ImageView) findViewById(R.id.channel_shot);//图片
        nameList = new ArrayList<>();
        // Must run before imageNum is read, since it is what fills nameList.
        initData();
        imageNum = nameList.size();
        // With an empty index nothing is shown; rename and play check the list size themselves.
        if (nameList.size() > 0) {
            showImage(0);
        }
    }

    /**
     * A position at or past the end shows a toast instead and leaves curPosition unchanged.
     * Example: poi 2 with 10 entries sets the title to 3/10 and hands Screenshots/<name>.jpg to
     * GlideUtils.loadImage.
     */
    private void showImage(int poi) {
        if (poi < nameList.size()) {
            curPosition = poi;
            topName.setText((curPosition + 1) + "/" + (imageNum));
            nameView.setText(nameList.get(poi).name + "\n" + nameList.get(poi).url);
            // The image is located by the entry's name, so the file name must match the name
            // column of the index.
            String imageName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/Screenshots/" + nameList.get(poi).name + ".jpg";
            File image = new File(imageName);
            GlideUtils.loadImage(image, shotView, null);
        } else {
            Toast.makeText(this, "无图片文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        String txt = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/Screenshots/0.txt";
        File file = new File(txt);
        String[] arrays;
        String url, name;
        StringBuilder sb;
        int length;
        // A missing index only shows a toast; nameList stays empty.
        if (!file.exists()) {//不存在
            Toast.makeText(this, "没有检测到文件", Toast.LENGTH_SHORT).show();
        } else {
            try {
                InputStream in = new FileInputStream(txt);
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    arrays = line.split(",");
                    length = arrays.length;
                    // Blank lines, lines without a comma, and lines like "Name," are skipped,
                    // because split drops trailing empty fields and leaves a single field.
                    if (length >= 2) {
                        name = arrays[0];
                        sb = new StringBuilder();
                        for (int j = 1; j < length; j++) {
                            sb.append(arrays[j]).append(",");
                        }
                        // Drops the comma appended after the last field.
                        url = sb.substring(0, sb.length() - 1);
                        TestChannelBean channelBean = new TestChannelBean(name, url);
                        nameList.add(channelBean);
                    }
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取快捷导入txt文件里的内容
     *
     * @return info
     */
    private String getTvListStr() {
        // Stays empty when the index file does not exist.
        String tvTxt = "";
        String txt = Environment.getExternalStorageDirectory().getPath() + "/91kds/Screenshots/0.txt";
        File file = new File(txt);
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(txt);
                // getString closes the reader, and with it this stream.
                tvTxt = getString(in);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return tvTxt;
    }

    /**
     * Returns the stream's lines, each ending in CRLF whatever line endings the input used; on a
     * read error it returns what was read so far.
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
     * Touch-down and touch-up coordinates of the current gesture; only the x values decide the
     * swipe.
     */
    float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

    /**
     * 左右滑动切换图片
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                // A drag of more than 50 px to the left moves forward. Example: down at x=300 and
                // up at x=200 gives 100 > 50, so entry curPosition+1 is shown, wrapping from the
                // last entry to 0.
                if (x1 - x2 > 50) {
                    int p = curPosition + 1;
                    if (p < 0) {//回到最后一个
                        p = nameList.size() - 1;
                    } else if (p >= nameList.size()) {//回到第一个
                        p = 0;
                    }
                    showImage(p);
                } else if (x2 - x1 > 50) {
                    int cp = curPosition - 1;
                    if (cp < 0) {//回到最后一个
                        cp = nameList.size() - 1;
                    } else if (cp >= nameList.size()) {//回到第一个
                        cp = 0;
                    }
                    showImage(cp);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Confirming rewrites both the index line and the image name for the entry at curPosition;
     * cancelling only closes the dialog.
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_prize, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView ok = view.findViewById(R.id.dialog_yes);
        TextView cancel = view.findViewById(R.id.dialog_no);
        title.setText("重命名");
        ok.setText("确定");
        cancel.setText("取消");
        edit_text = view.findViewById(R.id.edit_text);
        builder.setView(view);
        // The shown dialog is kept so that both buttons can dismiss it.
        final AlertDialog rename = builder.show();
        ok.setOnClickListener(v -> {
            String newName = edit_text.getText().toString();
            // Rebuilds the entry's line exactly as initData split it. Only whole lines equal to it
            // change, every identical one.
            String old = nameList.get(curPosition).name + "," + nameList.get(curPosition).url;
            String now = newName + "," + nameList.get(curPosition).url;
            String info = getTvListStr();
            // Pattern.quote keeps regex characters in the name or URL, such as ? or ., literal.
            // quoteReplacement keeps $ and \ in the new name literal. (?m) lets ^ and $ match at
            // every CRLF line boundary.
            info = info.replaceAll("(?m)^" + Pattern.quote(old) + "$", Matcher.quoteReplacement(now));
            String path = Environment.getExternalStorageDirectory().getPath() + "/91kds/Screenshots/0.txt";
            // writeTxtToFile also renames the image and updates the list once the write succeeds.
            writeTxtToFile(info, path, newName);
            rename.dismiss();
        });
        cancel.setOnClickListener(v -> {
            rename.dismiss();
        });
    }

    /**
     * Replaces the file with strcontent: it deletes the file, recreates it with any missing parent
     * folders, and writes from offset 0, since seek goes to the new file's length. Text is encoded
     * with the platform default charset, and "rwd" mode writes content through to storage.
     */
    private void writeTxtToFile(String strcontent, String filePath, String newName) {
        // Text from getTvListStr already ends in CRLF, so this leaves an empty last line; initData
        // skips such lines.
        strcontent = strcontent + "\r\n";
        try {
            File file = new File(filePath);
            file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strcontent.getBytes());
            raf.close();
            // Reached only if every file step above succeeded; an exception is just logged and
            // leaves the image and the list unchanged.
            renameImage(newName);
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Must run before the list entry is replaced, because the old image path is built from the
     * entry's current name. Only the name text is refreshed; the picture and title are not
     * reloaded.
     */
    private void renameImage(String newName) {
        String oldImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/Screenshots/" + nameList.get(curPosition).name + ".jpg";
        String newImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/Screenshots/" + newName + ".jpg";
        File oldImageFile = new File(oldImagePath);
        oldImageFile.renameTo(new File(newImagePath));
        String url = nameList.get(curPosition).url;
        // Removing and then inserting at the same index keeps list order and size, so imageNum
        // stays correct.
        nameList.remove(curPosition);
        TestChannelBean channelBean = new TestChannelBean(newName, url);
        nameList.add(curPosition, channelBean);
        nameView.setText(newName + "\n" + nameList.get(curPosition).url);//显示重命名之后的地址和名称
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_image_show:
                finish();
                break;
            case R.id.rename://重命名
                // Guards showRenameDialog, which reads nameList at curPosition.
                if (nameList.size() > 0) {
                    showRenameDialog();
                }
                break;
            case R.id.play://播放
                // The player receives a one-element URL list, plus the entry name under both
                // "ename" and "name".
                ArrayList<String> urls = new ArrayList<>();
                if (nameList.size() > 0) {
                    if (curPosition <= nameList.size() - 1) {
                        String url = nameList.get(curPosition).url;
                        urls.add(url);
                        Intent intent = new Intent(getApplicationContext(), IjkDefPlayerActivity.class);
                        intent.putStringArrayListExtra("urls", urls);
                        intent.putExtra("ename", nameList.get(curPosition).name);//欲播放的直播源的频道名
                        intent.putExtra("name", nameList.get(curPosition).name);//欲播放的直播源的节目名
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }
}
