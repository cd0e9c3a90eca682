/*
 * Tests the batch-test screen, TestLoadActivity, using the static helpers of
 * TvListLoadActivityTest. Each test writes testlist.txt to external storage, opens the screen with
 * storage permission granted, and reads what the lists show. The first test covers grouping,
 * playing a channel, switching groups, saving from the editor and opening the screenshots screen.
 * The second checks that testlist.txt is imported apart from tvlist.txt, and covers GBK text, a
 * first byte 0xEF that is not a BOM, and an empty file.
 */
package com.alrira.fangnale.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.alrira.fangnale.activity.TvListLoadActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TestLoadActivityTest extends AppTest {

    @Test
    public void importsTheTestListPlaysEditsAndOpensScreenshots() throws Exception {
        // Four lines behind a BOM, with \r\n endings; the two B台 lines should fold into one
        // channel with two urls.
        putList("testlist.txt", bom("测试|A台,http://t/a.m3u8\r\n测试|B台,http://t/b1.m3u8\r\n测试|B台,http://t/b2.m3u8\r\n其他|C台,http://t/c.m3u8\r\n"));
        // Passing true grants write-storage permission before setup, so the screen can read the
        // file while it starts.
        TestLoadActivity a = open(TestLoadActivity.class, true);

        assertEquals("批量测试", text(a, R.id.top_name));
        ListView provs = a.findViewById(R.id.def_prov_list);
        // Groups appear in the order they are first seen: 测试 from the first line, 其他 from the
        // last.
        assertEquals(Arrays.asList("测试", "其他"), names(provs));
        assertEquals(Arrays.asList("A台", "B台"), names(a.findViewById(R.id.def_ch_list)));
        // Position 1 is B台; here the name travels as "ename" rather than "name".
        Intent test = clickItem(a, R.id.def_ch_list, 1, IjkDefPlayerActivity.class);
        // Both B台 urls come through in file order.
        assertEquals(Arrays.asList("http://t/b1.m3u8", "http://t/b2.m3u8"), test.getStringArrayListExtra("urls"));
        assertEquals("B台", test.getStringExtra("ename"));
        assertTrue((test.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Clicking the second group replaces the channel list with that group's channels only.
        shadowOf(provs).performItemClick(1);
        assertEquals(Arrays.asList("C台"), names(a.findViewById(R.id.def_ch_list)));

        View edit = a.findViewById(R.id.edit_tvlist);
        // The first click opens the editor on the file's text; the second click saves it.
        edit.performClick();
        EditText input = a.findViewById(R.id.tvlist_input);
        // The editor text begins with 测试, so the BOM is not shown.
        assertTrue(input.getText().toString().startsWith("测试|A台,http://t/a.m3u8\r\n"));
        // The lines are split by bare \n and have no final line break.
        input.setText("新|D台,http://t/d.m3u8\n新|E台,http://t/e.m3u8");
        edit.performClick();
        // The inner \n is kept as typed, one \r\n is added at the end, and no BOM is written.
        assertEquals("新|D台,http://t/d.m3u8\n新|E台,http://t/e.m3u8\r\n", new String(readList("testlist.txt"), StandardCharsets.UTF_8));
        // Saving imports the list again, so the new group's channels show without reopening the
        // screen.
        assertEquals(Arrays.asList("D台", "E台"), names(a.findViewById(R.id.def_ch_list)));

        // On this screen image_show starts ImageShowActivity; on TvListLoadActivity it opens the
        // settings dialog.
        a.findViewById(R.id.image_show).performClick();
        next(a, ImageShowActivity.class);
    }

    @Test
    public void bomReaderAndChecksumBelongToTheTestList() throws Exception {
        // the same text in both files: each screen imports its own (one checksum key each)
        byte[] same = "央视|CCTV1,http://a/1.m3u8\r\n".getBytes(StandardCharsets.UTF_8);
        // Both files get the same bytes. TvListLoadActivity is opened first, so the test screen
        // then imports content the other screen has already seen.
        putList("tvlist.txt", same);
        putList("testlist.txt", same);
        assertEquals(Arrays.asList("CCTV1"), names(open(TvListLoadActivity.class, true).findViewById(R.id.def_ch_list)));
        TestLoadActivity a = open(TestLoadActivity.class, true);
        // A visible def panel means this import ran and the help page is not shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.def).getVisibility());
        assertEquals(Arrays.asList("CCTV1"), names(a.findViewById(R.id.def_ch_list)));
        // both lists saved as GBK keep their names
        byte[] gbk = "央视|CCTV1高清,http://a/1.m3u8\r\n".getBytes("GBK");
        // These GBK bytes are not valid UTF-8 for the Chinese text, so the expected names come
        // back only if each screen decodes its file as GBK.
        putList("tvlist.txt", gbk);
        putList("testlist.txt", gbk);
        assertEquals(Arrays.asList("CCTV1高清"), names(open(TvListLoadActivity.class, true).findViewById(R.id.def_ch_list)));
        assertEquals(Arrays.asList("CCTV1高清"), names(open(TestLoadActivity.class, true).findViewById(R.id.def_ch_list)));

        // a first byte 0xEF that opens no BOM (full-width "（") is given back, not a failure
        putList("testlist.txt", "（高清）台,http://t/h.m3u8\r\n".getBytes(StandardCharsets.UTF_8));
        a = open(TestLoadActivity.class, true);
        // The line has no "|" part but still forms a channel.
        assertEquals(Arrays.asList("（高清）台"), names(a.findViewById(R.id.def_ch_list)));

        // an empty file stays empty and shows the help page
        putList("testlist.txt", new byte[0]);
        // Zero bytes: the file has no lines and no BOM to remove.
        a = open(TestLoadActivity.class, true);
        // Opening the screen must not write anything into the empty file.
        assertEquals(0, readList("testlist.txt").length);
        // This screen loads tvTest_help.html; the custom-list screen loads tvList_help.html.
        assertEquals("file:///android_asset/html/tvTest_help.html", shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
        // With nothing to edit, the button offers 创建.
        assertEquals("创建", text(a, R.id.edit_tvlist));

    }
}
