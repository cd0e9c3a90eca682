package com.alrira.fangnale.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilePlayerActivityTest extends PlayerAppTest {

    @Test
    public void aLostSurfaceResumesWhereItWasAndLeavingSavesIt() {
        String path = new File(Environment.getExternalStorageDirectory(), "Movies/c.mp4").getPath();
        addStream(path, 600000);
        // as EpgIndexActivity's local video list opens a file last left at 20 s
        Intent intent = new Intent(context, FilePlayerActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(List.of(path)))
                .putExtra("title", "c.mp4").putExtra("time", 20000L);
        ActivityController<FilePlayerActivity> controller = Robolectric.buildActivity(FilePlayerActivity.class, intent).setup();
        FilePlayerActivity player = controller.get();
        createSurface(player, R.id.player_surface_vlc);
        idleUntil(() -> isPlaying() && lastPlayer().getCurrentPosition() >= 20000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // the surface goes away (another app on top) and comes back
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.player_surface_vlc)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertEquals(null, player.mMediaPlayer);
        createSurface(player, R.id.player_surface_vlc);
        idleUntil(() -> players.size() == 2 && isPlaying() && lastPlayer().getCurrentPosition() >= 25000);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        controller.pause();
        long saved = new DBHelper(context).getTime(Utils.MD5(path));
        assertTrue(saved >= 28000 && saved < 29000);
    }
}
