/*
 * Tests VideoListActivity, which lists local videos from the media store, and FilePlayerActivity,
 * which resumes a video where it was left. Before each test an in-memory ContentProvider is
 * registered under the media store authority. addVideo creates a file of the given size under
 * Movies and inserts its row through the ContentResolver. The first test checks the rows' title,
 * size and duration, plays a video for 10 s, recreates the surface, and checks the saved position
 * is used on the next open. The second test checks the permission dialog.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoListActivityTest extends PlayerAppTest {

    /** The phone's media store: rows go in through the ContentResolver, as the media scanner's do. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order for the life of the provider instance.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order are ignored: every row is returned in insertion
            // order, with exactly the caller's columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // ContentValues.get returns null for a key the row lacks, so that column is
                    // null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 (the first insert gets 1, the second 2); the caller's ContentValues
            // object is changed.
            values.put(MediaStore.Video.Media._ID, rows.size() + 1);
            rows.add(values);
            // The returned URI ends in the same id just stored.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        // not used by the app
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registering under MediaStore.AUTHORITY routes ContentResolver calls on media store URIs
        // to this provider; @Before repeats this for every test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private String addVideo(String name, long bytes, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact byte size without writing any content.
            f.setLength(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        // The insert reaches MediaStoreProvider, which assigns the _ID.
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The path serves as the play url, and its MD5 is the key under which the position is
        // saved.
        return file.getPath();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLocalVideosAndResumesOneWhereItWasLeft() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1536 bytes, lasting 125000 ms.
        String a = addVideo("a.mp4", 1536, 125000);
        // 3 MiB, lasting 3725000 ms.
        addVideo("b.mp4", 3 * 1024 * 1024, 3725000);
        addStream(a, 125000);
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView list = videos.findViewById(R.id.lvVideo);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // b.mp4 was added second but is listed first.
        assertEquals("b.mp4", text(first, R.id.tvTitle));
        // 3 × 1024 × 1024 bytes divided by 1024² is 3, shown with two decimals.
        assertEquals("3.00MB", text(first, R.id.tvSize));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", text(first, R.id.tvDuration));
        assertEquals("a.mp4", text(second, R.id.tvTitle));
        // 1536 / 1024 = 1.5.
        assertEquals("1.50KB", text(second, R.id.tvSize));
        // 125 s is 2 min 5 s; with zero hours the hour field is left out.
        assertEquals("02:05", text(second, R.id.tvDuration));

        // Row 1 is a.mp4.
        clickRow(videos, R.id.lvVideo, 1);
        Intent open = shadowOf(videos).getNextStartedActivity();
        assertEquals(FilePlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(List.of(a), open.getStringArrayListExtra("urls"));
        assertEquals("a.mp4", open.getStringExtra("title"));
        // Nothing is saved yet, so playback starts at 0.
        assertEquals(0, open.getLongExtra("time", -1));
        // the viewer watches 10 s and leaves
        ActivityController<FilePlayerActivity> player = Robolectric.buildActivity(FilePlayerActivity.class, open).setup();
        createSurface(player.get(), R.id.player_surface_vlc);
        idleUntilPlaying(a);
        // Advances the main looper's clock by 10 s of playback.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // the surface goes away (another app on top) and comes back: it goes on from there
        surface(player.get().getWindow().getDecorView(), R.id.player_surface_vlc, false);
        // Losing the surface sets the player field to null.
        assertNull(player.get().mMediaPlayer);
        createSurface(player.get(), R.id.player_surface_vlc);
        // A second player is created and plays on from at least 10 s.
        idleUntil(() -> players.size() == 2 && isPlaying() && lastPlayer().getCurrentPosition() >= 10000);
        // Leaving the player; the position is read from DBHelper after this.
        player.pause().stop().destroy();
        long saved = new DBHelper(context).getTime(Utils.MD5(a));
        // The window allows up to 500 ms of playback beyond the 10 s.
        assertTrue(saved >= 10000 && saved < 10500);

        clickRow(videos, R.id.lvVideo, 1);
        open = shadowOf(videos).getNextStartedActivity();
        // The next open passes the saved position as "time".
        assertEquals(saved, open.getLongExtra("time", -1));
        FilePlayerActivity again = Robolectric.buildActivity(FilePlayerActivity.class, open).setup().get();
        createSurface(again, R.id.player_surface_vlc);
        // The new player plays on from the saved position.
        idleUntil(() -> isPlaying() && lastPlayer().getCurrentPosition() >= saved);
    }

    @Test
    public void withoutStoragePermissionItAsksAndCloses() {
        // No permission is granted in this test.
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The dialog's custom content view holds the title and buttons.
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("缺少必要权限", text(dialog, R.id.dialog_title));
        dialog.findViewById(R.id.dialog_yes).performClick();
        Intent settings = shadowOf(videos).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
        // After offering the settings page, the screen finishes.
        assertTrue(videos.isFinishing());
    }
}
