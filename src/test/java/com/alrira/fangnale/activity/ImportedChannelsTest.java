package com.alrira.fangnale.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the channel screens: the channels come from the server's channel zip,
 * imported the way the app does it, by one run of StartActivity.
 */
public abstract class ImportedChannelsTest extends AppTest {

    @Before
    public void importChannels() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null || start.isFinishing());
        shadowOf(start).getNextStartedActivity();
    }

    /** The text of view id in each row the list shows. */
    protected static List<String> texts(ListView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
