package com.alrira.fangnale.floatijk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.IjkDefPlayerActivity;
import com.alrira.fangnale.activity.PlayerAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IjkFloatActivityTest extends PlayerAppTest {

    private List<View> windows() {
        Object windowManager = context.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.float_surface) != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View openWindow(Intent intent) {
        IjkFloatActivity activity = Robolectric.buildActivity(IjkFloatActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        View window = windows().get(windows().size() - 1);
        createSurface(window);
        return window;
    }

    private static void createSurface(View window) {
        android.view.SurfaceView surface = window.findViewById(R.id.float_surface);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void playsTheSelectedLineInASmallWindow() {
        String a = media("float_a"), b = media("float_b"), c = media("float_c");
        addStream(a, 0);
        addBrokenStream(b);
        addStream(c, 0);
        // the full player hands its lines over, the second one selected
        Intent intent = new Intent(context, IjkDefPlayerActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(List.of(a, b, c))).putExtra("ename", "我的台").putExtra("name", "我的台");
        org.robolectric.android.controller.ActivityController<IjkDefPlayerActivity> controller =
                Robolectric.buildActivity(IjkDefPlayerActivity.class, intent).setup();
        IjkDefPlayerActivity full = controller.get();
        ((android.view.ViewGroup) full.findViewById(R.id.ll_menu)).getChildAt(1).performClick();
        android.widget.ListView lines = full.findViewById(R.id.source_list_v);
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        ShadowSettings.setCanDrawOverlays(true);
        full.findViewById(R.id.ic_floating_window).performClick();
        assertTrue(full.isFinishing());
        controller.pause().stop().destroy();
        players.clear();

        View window = openWindow(shadowOf(full).getNextStartedActivity());
        assertEquals("我的台", ((TextView) window.findViewById(R.id.float_title)).getText().toString());
        // the selected line fails, the next one plays
        idleUntil(() -> c.equals(playing()) && isPlaying());
        assertEquals(2, players.size());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = params.x, y = params.y;
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, -40, 60);
        assertEquals(x - 50, params.x);
        assertEquals(y + 50, params.y);

        window.findViewById(R.id.float_close).performClick();
        assertTrue(windows().isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
    }

    @Test
    public void fullScreenReturnsWithTheLineAndFailingLinesCloseIt() {
        String a = media("back_a"), b = media("back_b");
        addStream(a, 0);
        addStream(b, 0);
        Intent intent = new Intent(context, IjkFloatActivity.class).putExtra("selected", 1)
                .putExtra("playlist", new ArrayList<>(List.of(a, b))).putExtra("title", "回到全屏")
                .putExtra("ename", "回到全屏").putExtra("type", "def");
        View window = openWindow(intent);
        idleUntil(() -> b.equals(playing()) && isPlaying());
        // a second window replaces the first
        window = openWindow(intent);
        assertEquals(1, windows().size());
        window.findViewById(R.id.float_full).performClick();
        assertTrue(windows().isEmpty());
        Intent back = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (back != null && !IjkDefPlayerActivity.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(List.of(b, a), back.getStringArrayListExtra("urls"));
        assertEquals("回到全屏", back.getStringExtra("name"));

        String bad1 = media("bad_1"), bad2 = media("bad_2");
        addBrokenStream(bad1);
        addBrokenStream(bad2);
        openWindow(new Intent(context, IjkFloatActivity.class).putExtra("selected", 0)
                .putExtra("playlist", new ArrayList<>(List.of(bad1, bad2))).putExtra("title", "坏线路").putExtra("type", "def"));
        idleUntil(() -> windows().isEmpty());
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
    }
}
