package com.alrira.fangnale.activity;

import android.content.Intent;
import android.widget.EditText;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.CollectBean;
import com.alrira.fangnale.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenUrlActivityTest extends AppTest {

    private OpenUrlActivity a;

    private void type(String name, String url) {
        ((EditText) a.findViewById(R.id.custom_channel)).setText(name);
        ((EditText) a.findViewById(R.id.custom_url)).setText(url);
    }

    private List<String> saved() {
        DBHelper db = new DBHelper(context);
        List<String> out = new ArrayList<>();
        for (CollectBean b : db.getAllDefSave()) {
            out.add(b.name + "," + b.url);
        }
        db.close();
        return out;
    }

    @Test
    public void savesAndOpensLinesAndServerChannels() {
        // opened as MyActivity's my_openurl does
        a = Robolectric.buildActivity(OpenUrlActivity.class, new Intent()).setup().get();
        type("我的频道", server.getBaseUrl() + "/media/cctv1.m3u8");
        a.findViewById(R.id.colection_btn).performClick();
        assertEquals("添加成功！！！", ShadowToast.getTextOfLatestToast());
        type(" 第二个 ", " kdsid://cctv5 ");
        a.findViewById(R.id.colection_btn).performClick();
        assertEquals(Arrays.asList("第二个,kdsid://cctv5", "我的频道," + server.getBaseUrl() + "/media/cctv1.m3u8"), saved());

        Intent gov = clickOpen();
        assertEquals(IjkGovPlayerActivity.class.getName(), gov.getComponent().getClassName());
        assertEquals("cctv5", gov.getStringExtra("ename"));
        assertEquals("第二个", gov.getStringExtra("name"));
        assertEquals("", gov.getStringExtra("path"));
        type("我的频道", server.getBaseUrl() + "/media/cctv1.m3u8");
        Intent def = clickOpen();
        assertEquals(IjkDefPlayerActivity.class.getName(), def.getComponent().getClassName());
        assertEquals(Arrays.asList(server.getBaseUrl() + "/media/cctv1.m3u8"), def.getStringArrayListExtra("urls"));
        assertEquals("我的频道", def.getStringExtra("name"));
        assertTrue((def.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Intent clickOpen() {
        a.findViewById(R.id.open_btn).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void emptyFieldsRepeatedSaveClearButtonsAndBack() {
        a = Robolectric.buildActivity(OpenUrlActivity.class, new Intent()).setup().get();
        type("  ", "http://a/1.m3u8");
        a.findViewById(R.id.colection_btn).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        type("频道", "");
        a.findViewById(R.id.colection_btn).performClick();
        assertEquals("播放地址不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(clickOpen());
        assertEquals("播放地址不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().size());

        // the same pair twice in a row is saved once
        type("频道", "http://a/1.m3u8");
        a.findViewById(R.id.colection_btn).performClick();
        a.findViewById(R.id.colection_btn).performClick();
        assertEquals("你已添加过了！！！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());

        a.findViewById(R.id.delete_name).performClick();
        a.findViewById(R.id.delete_url).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.custom_channel)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.custom_url)).getText().toString());
        a.findViewById(R.id.open_url_back).performClick();
        assertTrue(a.isFinishing());
    }
}
