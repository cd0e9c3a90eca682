/*
 * Lists the device's video files from the media store and opens a tapped one in FilePlayerActivity
 * at a saved playback position. onCreate wires the views and then calls init, which checks the
 * storage permission, queries the store into mVideoList, reverses it and attaches VideoAdapter.
 * The adapter and onItemClick both read mVideoList by list position, so rows and clicks line up
 * only because both use the same list. Each row shows a Glide thumbnail, the file size read from
 * disk through getFormatSize, and the formatted duration. The saved position comes from DBHelper,
 * keyed by the MD5 of the file path.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrira.fangnale.R;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地视频列表，利用ContentProvider从手机中读取视频资源。
 */
public class VideoListActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mLvVideo;
    /**
     * Stays null when the permission is missing, because init returns before building it; the
     * adapter then reports zero rows.
     */
    private ArrayList<VideoInfo> mVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videolist);

        findViewById(R.id.video_list_back).setOnClickListener(this);
        mLvVideo = findViewById(R.id.lvVideo);

        init();
    }

    /**
     * Both buttons dismiss the dialog and finish the activity, so the list screen never stays open
     * without the permission. The first button first opens this app's details page in system
     * settings through a "package:" URI.
     */
    private void noPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_desc = view.findViewById(R.id.dialog_desc);
        TextView dialog_yes = view.findViewById(R.id.dialog_yes);
        TextView dialog_no = view.findViewById(R.id.dialog_no);
        dialog_title.setText("缺少必要权限");
        dialog_desc.setText("需要存储权限才能使用本地视频功能");
        dialog_yes.setText("去授权");
        dialog_no.setText("算了");
        builder.setView(view);
        // show() returns the dialog, which the two click listeners capture so they can dismiss it.
        AlertDialog dialog = builder.show();
        dialog_yes.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            dialog.dismiss();
            finish();
        });
        dialog_no.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * 获取手机本地视频
     */
    private void init() {
        // Runtime permission checks exist only from API 23; on older versions the permission is
        // granted at install, so the query runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                noPermissionDialog();
                return;
            }
        }
        String[] mediaColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,};

        // With no selection and no sort order, every video row comes back in the provider's
        // default order; the cursor may be null, which the checks below treat as no videos.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);

        mVideoList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                videoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                // The shown title is the last path segment rather than a media-store column, e.g.
                // "/sdcard/DCIM/a.mp4" gives "a.mp4".
                String[] arr = videoInfo.filePath.split("/");
                videoInfo.title = arr[arr.length - 1];
                // Kept as a string and may be null; getView falls back to a default text in that
                // case.
                videoInfo.duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                mVideoList.add(videoInfo);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Reversing makes the rows that the query returned last appear at the top of the list.
        if (mVideoList != null && mVideoList.size() > 0)
            Collections.reverse(mVideoList);
        VideoAdapter videoAdapter = new VideoAdapter();
        mLvVideo.setAdapter(videoAdapter);
        mLvVideo.setOnItemClickListener(this);
    }

    // 打开文件
    private void openFile(String filePath, String title, long progress) {
        // The player takes a list of URLs, so the single path is wrapped in a one-element list,
        // passed with the title and the resume position under "time".
        ArrayList<String> videos = new ArrayList<>();
        videos.add(filePath);
        Intent intent = new Intent(this, FilePlayerActivity.class);
        intent.putStringArrayListExtra("urls", videos);
        intent.putExtra("title", title);
        intent.putExtra("time", progress);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Serves rows straight from mVideoList; the item id is simply the position.
     */
    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVideoList != null ? mVideoList.size() : 0;
        }

        @Override
        public VideoInfo getItem(int position) {
            return mVideoList != null ? mVideoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = View.inflate(VideoListActivity.this.getApplicationContext(), R.layout.item_video, null);
                holder = new ViewHolder();
                holder.ivThumb = convertView.findViewById(R.id.ivThumb);
                holder.tvTitle = convertView.findViewById(R.id.tvTitle);
                holder.tvSize = convertView.findViewById(R.id.tvSize);
                holder.tvDuration = convertView.findViewById(R.id.tvDuration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoInfo videoInfo = getItem(position);
            Glide.with(VideoListActivity.this)
                    .load(videoInfo.filePath)
                    .into(holder.ivThumb);
            // The size is read from the filesystem on every bind; a missing file has length 0 and
            // shows as "0.0B".
            holder.tvSize.setText(getFormatSize(new File(videoInfo.filePath).length()));
            if (videoInfo.duration != null) {
                // The media-store duration is in milliseconds; TimeUtils.generateTime turns it
                // into display text.
                holder.tvDuration.setText(TimeUtils.generateTime(Long.parseLong(videoInfo.duration)));
            } else {
                holder.tvDuration.setText(getResources().getString(R.string.default_video_duration));
            }
            holder.tvTitle.setText(videoInfo.title);

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView ivThumb;
        TextView tvTitle;
        TextView tvSize;
        TextView tvDuration;
    }

    static class VideoInfo {
        String filePath;
        String mimeType;
        String duration;
        String title;
    }

    /**
     * Divides by 1024 step by step and stops at the first unit whose next larger unit would be
     * below 1, rounding to two decimals half-up. Example: 1536 gives kiloByte 1.5 and megaByte
     * about 0.0015, so the result is "1.50KB"; 500 bytes returns the raw double as "500.0B".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form, e.g. "1.5",
            // so rounding works on that rather than on the full binary expansion of the double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_list_back: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开文件播放
        String filePath = mVideoList.get(position).filePath;
        String title = mVideoList.get(position).title;
        // The MD5 of the path is the key under which the playback position is stored, so the same
        // file always maps to the same saved entry.
        String vid = Utils.MD5(filePath);
        long progress = new DBHelper(this).getTime(vid);
        Log.i("time", "取出====>" + vid + "-" + progress);
        openFile(filePath, title, progress);
    }
}
