package com.alrira.fangnale.activity;

import android.content.Intent;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutUSActivityTest extends AppTest {

    @Test
    public void showsTheVersionAndGoesBack() {
        AboutUSActivity a = Robolectric.buildActivity(AboutUSActivity.class, new Intent()).setup().get();
        assertEquals("关于我们", ((TextView) a.findViewById(R.id.top_name)).getText().toString());
        assertEquals("v1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
        a.findViewById(R.id.about_back).performClick();
        assertTrue(a.isFinishing());
    }
}
