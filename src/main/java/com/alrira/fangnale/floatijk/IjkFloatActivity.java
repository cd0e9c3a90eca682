/*
 * A launcher activity builds a FloatWindow from its intent extras and finishes at once.
 * FloatWindow inflates the small player view and adds it to the WindowManager, then starts
 * playback when its SurfaceView's surface is created; when the surface is destroyed, the player is
 * released. play() walks the playlist from the chosen index, moving to the next line on each
 * error. close() releases the player, removes the view and clears the static reference.
 */
package com.alrira.fangnale.floatijk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.IjkDefPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 悬浮窗播放：在所有界面之上的小窗里播放 playlist 的第 selected 条线路，可拖动，可关闭。
 * 小窗加在应用的 WindowManager 上，本界面打开小窗后就结束，小窗一直播到关闭为止。
 * 调用方（IjkDefPlayerActivity）已检查过悬浮窗权限。
 */
public class IjkFloatActivity extends Activity {
    /**
     * 同一时间只有一个小窗，再打开时先关掉旧的。
     */
    private static FloatWindow floatWindow;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> playlist = (ArrayList<String>) intent.getSerializableExtra("playlist");
        int selected = intent.getIntExtra("selected", 0);
        // The previous window is closed even when the new extras are invalid, so a bad launch
        // leaves no window open.
        if (floatWindow != null) {
            floatWindow.close();
        }
        if (playlist != null && selected >= 0 && selected < playlist.size()) {
            // The application context lets the window and its player outlive this activity, which
            // finishes right below.
            floatWindow = new FloatWindow(getApplicationContext(), playlist, selected,
                    intent.getStringExtra("title"), intent.getStringExtra("ename"), intent.getStringExtra("type"));
            floatWindow.show();
        }
        finish();
    }

    private static class FloatWindow {
        private final Context context;
        private final List<String> playlist;
        /**
         * Position of the line now playing; play() advances it on errors, and the full-screen
         * button rotates the list by it.
         */
        private int index;
        private final String title, ename, type;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private View view;
        private SurfaceHolder surfaceHolder;
        private IMediaPlayer player;

        FloatWindow(Context context, List<String> playlist, int index, String title, String ename, String type) {
            this.context = context;
            this.playlist = playlist;
            this.index = index;
            this.title = title;
            this.ename = ename;
            this.type = type;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // 宽为屏幕短边的 2/3，16:9，放在右上方
            int width = Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
            @SuppressWarnings("deprecation")
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps key input with the app beneath. For a 1080x2340 screen:
            // width 720, height 720*9/16 = 405, x = 1080 - 720 = 360 (flush with the right edge),
            // y = 2340/4 = 585.
            params = new WindowManager.LayoutParams(width, width * 9 / 16, windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With TOP|START gravity, x and y are offsets from the top-left corner, which the drag
            // handler edits directly.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = dm.widthPixels - width;
            params.y = dm.heightPixels / 4;
        }

        void show() {
            view = LayoutInflater.from(context).inflate(R.layout.activity_float_player, null);
            ((TextView) view.findViewById(R.id.float_title)).setText(title);
            view.findViewById(R.id.float_close).setOnClickListener(v -> close());
            // type 是打开小窗的全屏播放器，"def" 回到 IjkDefPlayerActivity
            View fullView = view.findViewById(R.id.float_full);
            fullView.setVisibility("def".equals(type) ? View.VISIBLE : View.GONE);
            fullView.setOnClickListener(v -> {
                // 当前线路排到第一条，全屏播放器从它开始播
                ArrayList<String> urls = new ArrayList<>(playlist);
                // Rotating by -index moves the current line to the front and keeps the rest in
                // order: [a, b, c] with index 1 becomes [b, c, a].
                Collections.rotate(urls, -index);
                Intent intent = new Intent(context, IjkDefPlayerActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("ename", ename);
                intent.putExtra("name", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Closing first stops the small player before the full-screen one starts.
                close();
                context.startActivity(intent);
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                private float downX, downY;
                private int startX, startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw screen coordinates are used because the view itself moves during
                            // the drag; the window position is the start position plus the
                            // finger's travel since ACTION_DOWN.
                            downX = event.getRawX();
                            downY = event.getRawY();
                            startX = params.x;
                            startY = params.y;
                            // Returning true on ACTION_DOWN is what makes the view receive the
                            // following ACTION_MOVE events.
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            params.x = startX + (int) (event.getRawX() - downX);
                            params.y = startY + (int) (event.getRawY() - downY);
                            windowManager.updateViewLayout(view, params);
                            return true;
                    }
                    return false;
                }
            });
            SurfaceView surfaceView = view.findViewById(R.id.float_surface);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Playback can only start once a surface exists, so play() is triggered here
                    // rather than from show().
                    surfaceHolder = holder;
                    play();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clearing the holder makes a later play() return early until a new surface is
                    // created.
                    surfaceHolder = null;
                    releasePlayer();
                }
            });
            try {
                // Without overlay permission addView throws; view is then cleared so close() does
                // not try to remove a view that was never added.
                windowManager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
                view = null;
                Toast.makeText(context, "悬浮窗权限未开启", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 播放当前线路。线路里 @@K=V@K=V@@ 是请求头（同 IjkDefPlayerActivity），出错时换下一条，
         * 都不行就关掉小窗；直播流断了重新打开当前线路。
         */
        private void play() {
            // Each attempt first drops the previous player, so the field holds at most one
            // IjkMediaPlayer.
            releasePlayer();
            if (surfaceHolder == null) {
                return;
            }
            // An index past the end means every line from the chosen one onward has failed.
            if (index >= playlist.size()) {
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                close();
                return;
            }
            String playUrl = playlist.get(index);
            Map<String, String> headers = new HashMap<>();
            if (playUrl.indexOf("@@") > 0 && playUrl.indexOf("@@") < playUrl.lastIndexOf("@@")) {
                String header = playUrl.substring(playUrl.indexOf("@@") + 2, playUrl.lastIndexOf("@@"));
                for (String h : header.split("@")) {
                    int i = h.indexOf("=");
                    if (i > 0) {
                        headers.put(h.substring(0, i), h.substring(i + 1));
                    }
                }
                playUrl = playUrl.replaceAll("@@.*?@@", "");
            }
            // A fixed User-Agent is added only for http(s) URLs whose header block did not set
            // one.
            if (playUrl.startsWith("http") && !headers.containsKey("User-Agent")) {
                headers.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
            }
            player = new IjkMediaPlayer();
            player.setOnPreparedListener(IMediaPlayer::start);
            player.setOnCompletionListener(mp -> play());
            // Each error skips to the next line and retries at once.
            player.setOnErrorListener((mp, what, extra) -> {
                index++;
                play();
                return true;
            });
            try {
                player.setDataSource(context, Uri.parse(playUrl), headers);
                player.setDisplay(surfaceHolder);
                player.setScreenOnWhilePlaying(true);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                index++;
                play();
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.setDisplay(null);
                player.release();
                player = null;
            }
        }

        void close() {
            releasePlayer();
            if (view != null) {
                windowManager.removeView(view);
                view = null;
            }
            // Only the window currently stored clears the static field, so closing an older window
            // cannot drop the reference to a newer one.
            if (floatWindow == this) {
                floatWindow = null;
            }
        }
    }
}
