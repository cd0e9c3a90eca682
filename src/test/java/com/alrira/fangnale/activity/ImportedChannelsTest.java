package com.alrira.fangnale.activity;

import com.alrira.fangnale.AppTest;

import org.junit.Before;
import org.robolectric.Robolectric;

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
}
