package com.alrira.fangnale.activity;

import android.content.Intent;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void startFetchesConfigImportsChannelsAndOpensTheHomeTheConfigChooses() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null || start.isFinishing());

        // the encrypted config was decrypted and stored, naming this server
        assertTrue(Utils.getStartBean(context).hostList.contains(server.getBaseUrl()));
        assertEquals(server.getBaseUrl(), SharedPreferencesUtils.getParam(context, "fastHead", ""));
        // the channel zip was imported
        DBHelper db = new DBHelper(context);
        assertTrue(db.getChNum() > 2);
        db.close();
        // the parser bundle was downloaded and unpacked
        assertTrue(new File(context.getFilesDir(), "encrypt_root.js").exists());
        // playStatus "1" leads to the community home
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SheQuActivity.class.getName(), next.getComponent().getClassName());
    }
}
