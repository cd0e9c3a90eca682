package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.AppTest;
import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TvListLoadActivityTest extends AppTest {

    /** Writes /sdcard/91kds/<name> as a user (or another app) would put it there. */
    static void putList(String name, byte[] content) throws Exception {
        // readList builds the same path, so a test can check what the activity wrote back.
        File f = new File(Environment.getExternalStorageDirectory(), "91kds/" + name);
        // Creates 91kds on first use; otherwise Files.write fails because the parent folder does
        // not exist.
        f.getParentFile().mkdirs();
        // Files.write truncates by default, so each call replaces the whole list.
        Files.write(f.toPath(), content);
    }

    static byte[] readList(String name) throws Exception {
        // Returns raw bytes so tests can check the BOM and line endings exactly; it throws if the
        // file is absent.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "91kds/" + name).toPath());
    }

    static byte[] bom(String text) {
        // U+FEFF encodes in UTF-8 as the three bytes EF BB BF in front of the text.
        return ("\uFEFF" + text).getBytes(StandardCharsets.UTF_8);
    }

    static <T extends Activity> T open(Class<T> screen, boolean granted) {
        String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is set on the application shadow before the activity is built, because
        // setup runs the activity's startup callbacks.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(p);
        }
        // setup() drives create, start and resume and makes the activity visible, so whatever the
        // screen does in those callbacks has already run when this returns.
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    /** The first text of each row, as the list shows it. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Rows come from the adapter, not from the ListView's children, so rows outside a laid-out
        // area count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static String text(View v) {
        // Depth-first search: the first TextView in child order gives the result, e.g. an image
        // followed by a label yields the label.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // The instanceof check sits in the loop condition, so a plain View that is not a TextView
        // skips the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The screen the activity started last; it must be the one named. */
    static Intent next(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the next start; if nothing was started the test fails here.
        Intent i = shadowOf(a).getNextStartedActivity();
        // The intent's component holds a class name, so names are compared rather than Class
        // objects.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent clickItem(Activity a, int listId, int position, Class<?> screen) {
        // The shadow calls the list's item-click listener for that position without any touch
        // events.
        shadowOf((ListView) a.findViewById(listId)).performItemClick(position);
        return next(a, screen);
    }

    @Test
    public void importsTheListShowsProvincesAndChannelsPlaysEditsAndSaves() throws Exception {
        putList("tvlist.txt", bom("央视|CCTV1,http://a/1.m3u8\r\n央视|CCTV2,kdsid://cctv2\r\n卫视|湖南卫视,http://a/3.m3u8,http://a/3b.m3u8\r\n"
                + "央视|CCTV1,http://a/1b.m3u8\r\n无名频道,http://a/5.m3u8\r\n坏行\r\n"));
        TvListLoadActivity a = open(TvListLoadActivity.class, true);

        assertEquals("自定义", text(a, R.id.top_name));
        ListView provs = a.findViewById(R.id.def_prov_list);
        ListView chs = a.findViewById(R.id.def_ch_list);
        // 无名频道 has no "|" and is filed under 未分类; 坏行 adds nothing.
        assertEquals(Arrays.asList("央视", "卫视", "未分类"), names(provs));
        // The first group is shown on load, and the two CCTV1 lines make one row.
        assertEquals(Arrays.asList("CCTV1", "CCTV2"), names(chs));
        // the BOM was taken out of the file
        assertEquals('央', new String(readList("tvlist.txt"), StandardCharsets.UTF_8).charAt(0));

        // a repeated name gathers its lines; a kdsid:// line plays the server channel
        Intent play = clickItem(a, R.id.def_ch_list, 0, IjkDefPlayerActivity.class);
        // The urls come from the first and fourth lines, in file order.
        assertEquals(Arrays.asList("http://a/1.m3u8", "http://a/1b.m3u8"), play.getStringArrayListExtra("urls"));
        // This screen passes the channel name as "name".
        assertEquals("CCTV1", play.getStringExtra("name"));
        assertEquals("cctv2", clickItem(a, R.id.def_ch_list, 1, IjkGovPlayerActivity.class).getStringExtra("ename"));
        shadowOf(provs).performItemClick(1);
        assertEquals(Arrays.asList("湖南卫视"), names(chs));
        // Everything after the name's comma stays one url entry, inner comma included.
        assertEquals(Arrays.asList("http://a/3.m3u8,http://a/3b.m3u8"),
                clickItem(a, R.id.def_ch_list, 0, IjkDefPlayerActivity.class).getStringArrayListExtra("urls"));

        // 编辑 opens the file in the editor; 保存 writes it and imports it again
        TextView edit = a.findViewById(R.id.edit_tvlist);
        edit.performClick();
        EditText input = a.findViewById(R.id.tvlist_input);
        // After the first click the same button reads 保存.
        assertEquals("保存", edit.getText().toString());
        // The editor starts with 央视, so it shows the file without its BOM.
        assertTrue(input.getText().toString().startsWith("央视|CCTV1,http://a/1.m3u8\r\n"));
        input.setText("体育|CCTV5,http://a/5.m3u8\n体育|CCTV5+,http://a/6.m3u8\n");
        edit.performClick();
        // The input ended in \n, yet the file ends in a single \r\n, so the final break is
        // replaced, not doubled.
        assertEquals("体育|CCTV5,http://a/5.m3u8\n体育|CCTV5+,http://a/6.m3u8\r\n",
                new String(readList("tvlist.txt"), StandardCharsets.UTF_8));
        // Saving closes the editor panel.
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
        // The new text is imported at once and replaces the old groups.
        assertEquals(Arrays.asList("体育"), names(provs));
        assertEquals(Arrays.asList("CCTV5", "CCTV5+"), names(chs));

        // 设置: whether the custom lines join the server channels' lines
        a.findViewById(R.id.image_show).performClick();
        // getLatestDialog returns the dialog image_show just opened; its yes button stores true.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        // The default here is false, so a true result proves the value was written.
        assertEquals(true, SharedPreferencesUtils.getParam(a, "isAddZdySourceToGov", false));
        a.findViewById(R.id.image_show).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        set.findViewById(R.id.dialog_no).performClick();
        // The default here is true, so false proves that the no button wrote false.
        assertEquals(false, SharedPreferencesUtils.getParam(a, "isAddZdySourceToGov", true));
        // The no button also closes the dialog.
        assertTrue(!set.isShowing());
    }

    @Test
    public void helpPageCreateBackAndPermission() throws Exception {
        // no file: the help page and 创建, which writes the first list
        TvListLoadActivity a = open(TvListLoadActivity.class, true);
        WebView wv = a.findViewById(R.id.wv);
        // The help page is loaded into the WebView from the app's assets.
        assertEquals("file:///android_asset/html/tvList_help.html", shadowOf(wv).getLastLoadedUrl());
        TextView edit = a.findViewById(R.id.edit_tvlist);
        assertEquals("创建", edit.getText().toString());
        edit.performClick();
        // 创建 opens an empty editor.
        assertEquals("", text(a, R.id.tvlist_input));
        // Back closes the editor without saving, a second Back leaves
        a.findViewById(R.id.tvlistload_back).performClick();
        // Back while editing only hides the editor.
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
        assertTrue(!a.isFinishing());
        edit.performClick();
        ((EditText) a.findViewById(R.id.tvlist_input)).setText("  新闻,http://a/n.m3u8  ");
        edit.performClick();
        // The spaces are trimmed and \r\n is appended; this click creates tvlist.txt.
        assertEquals("新闻,http://a/n.m3u8\r\n", new String(readList("tvlist.txt"), StandardCharsets.UTF_8));
        // The line has no group, so 未分类 is the only group.
        assertEquals(Arrays.asList("未分类"), names(a.findViewById(R.id.def_prov_list)));
        a.findViewById(R.id.tvlistload_back).performClick();
        // With the editor closed, Back finishes the screen.
        assertTrue(a.isFinishing());

        // a file without one valid line shows the help page again
        putList("tvlist.txt", "只有名字\r\n,\r\n".getBytes(StandardCharsets.UTF_8));
        a = open(TvListLoadActivity.class, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wv).getVisibility());
        // An import with no channels leaves the def panel hidden.
        assertEquals(View.GONE, a.findViewById(R.id.def).getVisibility());

        // without storage permission: asks, and when refused offers the settings or leaves
        a = open(TvListLoadActivity.class, false);
        // The screen asks for write-storage permission during setup.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request without answering it, so the test delivers the denial
        // itself.
        a.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("缺少必要权限", text(d.findViewById(R.id.dialog_title)));
        // The dialog's yes button leads to this app's details page in system settings.
        d.findViewById(R.id.dialog_yes).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // After sending the user to settings, the screen finishes.
        assertTrue(a.isFinishing());
    }
}
