package com.alrira.fangnale.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.db.DBHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the player tests: what the device gives a player under Robolectric. The surface is
 * created by the test (the SurfaceHolder callback the screen added), and each stream the decoder
 * is to play is registered with ShadowMediaPlayer.
 */
public abstract class PlayerAppTest extends AppTest {
    /** Every MediaPlayer the app created, in order. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The app's own start: StartActivity fetches the config and imports the server's channel zip. */
    protected void importChannels() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        DBHelper db = new DBHelper(context);
        assertTrue(db.getChNum() > 2);
        db.close();
    }

    protected String media(String name) {
        return server.getBaseUrl() + "/media/" + name + ".m3u8";
    }

    /**
     * A stream that plays; duration 0 is a live stream: its picture starts at once and it doesn't
     * end (the shadow ends a stream after its last event, so a live one gets one a day away).
     */
    protected static void addStream(String url, int durationMs) {
        MediaInfo info = new MediaInfo(durationMs, 0);
        if (durationMs == 0) {
            info.events.clear();
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            info.scheduleInfoAtOffset(86_400_000, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
    }

    /** A stream whose decoder reports an error as soon as it starts. */
    protected static void addBrokenStream(String url) {
        MediaInfo info = new MediaInfo(0, 0);
        info.events.clear();
        info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
    }

    /** Fires surfaceCreated on the callbacks the screen added to its SurfaceView. */
    protected static void createSurface(Activity activity, int surfaceId) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(surfaceId)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    protected MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /** The address the last player was given, or "" when it has none. */
    protected String playing() {
        if (players.isEmpty() || shadowOf(lastPlayer()).getDataSource() == null) {
            return "";
        }
        return shadowOf(lastPlayer()).getSourceUri().toString();
    }

    protected boolean isPlaying() {
        return !players.isEmpty() && shadowOf(lastPlayer()).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
