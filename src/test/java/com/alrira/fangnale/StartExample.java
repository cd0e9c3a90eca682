package com.alrira.fangnale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrira.fangnale.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A launcher beside the tests, not a test (surefire skips *Example): it starts the app as the
 * launcher does, against the server replacement (AppTest), follows it to the screen it leads
 * to, then taps the home's TV button, and prints each screen reached with its visible texts and
 * a picture of it in app/target/start-screens/.
 *
 * Run: mvn -B -ntp -q test -pl app -am -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTest {

    private final File dir = new File(System.getProperty("user.dir"), "app/target/start-screens");
    private int screens;

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, StartActivity.class.getName());
        Activity screen = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        show(screen);
        Intent next = firstScreen(screen);
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
            show(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // the home's 电视 button: the channel list
        View tv = screen.findViewById(R.id.shequ_tv);
        if (tv != null) {
            System.out.println("(tap 电视)");
            tv.performClick();
            next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
            show(screen);
        }
    }

    /** The screen the start screen leads to, once it has its config (at most 15 s). */
    private static Intent firstScreen(Activity start) {
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            step();
            next = shadowOf(start).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the screen load its data (HTTP in the background, replies on the main looper). */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void show(Activity screen) {
        screens++;
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + screens + ": " + screen.getClass().getName());
        for (String t : texts) {
            System.out.println("   " + t.replace("\n", " / "));
        }
        try {
            dir.mkdirs();
            File png = new File(dir, screens + "-" + screen.getClass().getSimpleName() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png);
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
