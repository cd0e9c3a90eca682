package com.alrira.fangnale.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;
import com.alrira.fangnale.db.DBHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Base of the player tests: the test creates the surface and registers the streams the decoder plays. */
public abstract class PlayerAppTest extends AppTest {
    /** Every MediaPlayer the app created, in order. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The app's own start: StartActivity imports the server's channel zip. */
    protected void importChannels() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertTrue(new DBHelper(context).getChNum() > 2);
    }

    protected String media(String name) {
        return server.getBaseUrl() + "/media/" + name + ".m3u8";
    }

    /** A stream; duration 0 is live: it never ends (the shadow ends a stream after its last event). */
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

    /** Fires surfaceCreated/surfaceDestroyed on the callbacks the screen added. */
    protected static void surface(View root, int surfaceId, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) root.findViewById(surfaceId)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    protected static void createSurface(Activity activity, int surfaceId) {
        surface(activity.getWindow().getDecorView(), surfaceId, true);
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

    protected void idleUntilPlaying(String url) {
        idleUntil(() -> url.equals(playing()) && isPlaying());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A tab of the player's portrait menu: 0 频道, 1 线路, then the subclass's. */
    protected static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(index).performClick();
    }

    protected static void clickRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
