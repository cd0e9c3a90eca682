package com.alrira.fangnale.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alrira.fangnale.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RandPlayActivityTest extends PlayerAppTest {

    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void playsARandomStreamAgainAndAgain() {
        String random = server.getBaseUrl() + "/b/rand_play_yue.php";
        addStream(random, 4000);
        RandPlayActivity activity = Robolectric.buildActivity(RandPlayActivity.class).setup().get();
        createSurface(activity, R.id.player_surface_vlc);
        idleUntil(() -> random.equals(playing()) && isPlaying());
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.mediacontroller_time_total)).getText().toString());

        View screen = activity.findViewById(R.id.rand_play);
        touch(screen, MotionEvent.ACTION_DOWN, 300);
        touch(screen, MotionEvent.ACTION_UP, 300);
        assertFalse(lastPlayer().isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        touch(screen, MotionEvent.ACTION_DOWN, 300);
        touch(screen, MotionEvent.ACTION_UP, 300);
        assertTrue(lastPlayer().isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        // at its end the stream is opened again, for the next random pick
        idleUntil(() -> players.size() == 2 && isPlaying());
        assertEquals(random, playing());
        // a swipe up opens it at once
        touch(screen, MotionEvent.ACTION_DOWN, 300);
        touch(screen, MotionEvent.ACTION_MOVE, 200);
        touch(screen, MotionEvent.ACTION_UP, 200);
        idleUntil(() -> players.size() == 3 && isPlaying());
        assertEquals(random, playing());
    }
}
