/*
 * Plays one local file through the shared player parent and resumes it from a saved offset.
 * onCreate takes the first urls entry as the path and reads time, then sets name before the parent
 * starts. startMediaPlayer seeks to the pending offset once. destroyMediaPlayer captures the
 * position so a rebuilt player resumes, and onPause saves the position keyed by Utils.MD5(path).
 */
package com.alrira.fangnale.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.Utils;

import java.util.ArrayList;

/**
 * 本地视频播放：urls 里的一个本地文件，从 time（毫秒）处接着播。暂停或退出时把播放位置按
 * Utils.MD5(path) 存进 video_time，VideoListActivity 和 EpgIndexActivity 下次从这里续播。
 */
public class FilePlayerActivity extends IjkDefPlayerActivity {
    private String path = "";
    /**
     * 打开文件后要跳到的位置（毫秒），跳过后清零。
     */
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 父类把 name 当标题用且不能为空，调用方只传 title
        Intent intent = getIntent();
        ArrayList<String> list = intent.getStringArrayListExtra("urls");
        if (list != null && list.size() > 0) {
            path = list.get(0);
        }
        resumeTime = intent.getLongExtra("time", 0);
        String title = intent.getStringExtra("title");
        intent.putExtra("name", title == null ? "" : title);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startMediaPlayer() {
        super.startMediaPlayer();
        // The seek happens only while the player holds this file (path equals url). Clearing
        // resumeTime stops later restarts from jumping back.
        if (resumeTime > 0 && mMediaPlayer != null && path.equals(url)) {
            mMediaPlayer.seekTo(resumeTime);
            resumeTime = 0;
        }
    }

    /**
     * 画面销毁后回来会重新打开文件，记下位置好接着播。
     */
    @Override
    protected void destroyMediaPlayer() {
        if (resumeTime == 0 && mMediaPlayer != null && path.equals(url)) {
            resumeTime = mMediaPlayer.getCurrentPosition();
        }
        super.destroyMediaPlayer();
    }

    @Override
    protected void onPause() {
        // 只记本地文件的位置；还没跳到续播位置时记原来的位置
        if (mMediaPlayer != null && path.equals(url)) {
            // If the pending seek has not happened yet, the stored offset is saved instead of the
            // player's early position. For example, reopened at 60000 ms and paused before seeking
            // still saves 60000.
            long position = resumeTime > 0 ? resumeTime : mMediaPlayer.getCurrentPosition();
            DBHelper dbHelper = new DBHelper(this);
            dbHelper.updateTime(Utils.MD5(path), position);
            dbHelper.close();
        }
        super.onPause();
    }
}
