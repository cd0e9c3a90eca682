/*
 * Tests TypeEditActivity, where categories move between the common grid, a DragGridView, and the
 * hidden grid, a GridView. Each change stores the common list, joined by commas, under
 * commonTypeStr in SharedPreferences. Tapping an item moves it to the other grid, and a long press
 * and drag reorders the common grid. Leaving returns result code 2, and SheQuActivity's category
 * row reflects the edits once that result is delivered. The last test covers the rule that one
 * common category must stay, and hides the other grid when it is empty.
 */
package com.alrira.fangnale.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.view.DragGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TypeEditActivityTest extends ImportedChannelsTest {

    /** Opened as SheQuActivity's category entry opens it (for a result). */
    private TypeEditActivity open() {
        // Idling the main looper runs the tasks posted during setup before the test reads the
        // grids.
        TypeEditActivity a = Robolectric.buildActivity(TypeEditActivity.class, new Intent(context, TypeEditActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static List<String> items(GridView grid) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapters hold category names as Strings; the cast relies on that.
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private static void tap(GridView grid, int i) {
        // Calls the grid's item-click listener with a fresh row view, using the position as the
        // id; no touch events are involved.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    private static void touch(View grid, int action, View cell) {
        // Aims at the cell's centre in the grid's own coordinates, since getLeft and getTop are
        // relative to the parent; downTime equals eventTime and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        // Dispatching to the grid lets its own touch handling see the event as a finger would send
        // it.
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    private String saved() {
        // Returns "" when nothing has been saved yet.
        return (String) SharedPreferencesUtils.getParam(context, "commonTypeStr", "");
    }

    @Test
    public void removesAddsAndDragsCommonCategoriesSavingEachChange() {
        TypeEditActivity a = open();
        DragGridView common = a.findViewById(R.id.common_gv);
        GridView hide = a.findViewById(R.id.hide_gv);
        // With nothing saved, the common grid starts with these eight.
        assertEquals(Arrays.asList("央视", "卫视", "地方", "高清", "影视", "体育", "动漫", "财经"), items(common));
        assertFalse(items(hide).contains("卫视"));
        assertTrue(items(hide).contains("北京"));

        // Tapping 卫视 moves it out of the common grid, and the new list is saved at once.
        tap(common, 1);
        assertEquals("央视,地方,高清,影视,体育,动漫,财经", saved());
        assertEquals(Arrays.asList("央视", "地方", "高清", "影视", "体育", "动漫", "财经"), items(common));
        // A removed category goes to the front of the hidden grid.
        assertEquals("卫视", items(hide).get(0));

        // A category taken from the hidden grid is appended at the end of the common list.
        tap(hide, items(hide).indexOf("北京"));
        assertEquals("央视,地方,高清,影视,体育,动漫,财经,北京", saved());
        assertFalse(items(hide).contains("北京"));

        // long-press 央视, drag it onto the third cell, let go
        shadowOf(Looper.getMainLooper()).idle();
        // Presses the centre of the first cell, 央视.
        touch(common, MotionEvent.ACTION_DOWN, common.getChildAt(0));
        // Moves the clock past the tap timeout plus the long-press timeout, with 100 ms to spare,
        // so the long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Child 2 is 高清 at this point; dropping on it puts 央视 at index 2, and 地方 and 高清 shift
        // left.
        touch(common, MotionEvent.ACTION_MOVE, common.getChildAt(2));
        touch(common, MotionEvent.ACTION_UP, common.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("地方", "高清", "央视", "影视", "体育", "动漫", "财经", "北京"), items(common));
        assertEquals("地方,高清,央视,影视,体育,动漫,财经,北京", saved());

        // The back button finishes with result code 2.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void theHomesCategoryRowShowsTheEditsAfterTheSystemBackKey() {
        SheQuActivity home = Robolectric.buildActivity(SheQuActivity.class).setup().get();
        LinearLayout row = home.findViewById(R.id.shequ_ll_common);
        // Before editing, the second cell of the home row is 卫视.
        assertEquals("卫视", ((TextView) row.getChildAt(1).findViewById(R.id.palyer_tv)).getText().toString());
        home.findViewById(R.id.shequ_type_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        // The editor is built from the intent the home screen started it with.
        TypeEditActivity a = Robolectric.buildActivity(TypeEditActivity.class, edit.intent).setup().get();
        // Removes 卫视, at index 1.
        tap(a.findViewById(R.id.common_gv), 1);
        // The system Back key also finishes the editor and sets a result.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Robolectric does not pass results between activities, so the result is delivered to the
        // home screen by hand.
        shadowOf(home).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Eight defaults minus 卫视 leaves seven cells.
        assertEquals(7, row.getChildCount());
        assertEquals("地方", ((TextView) row.getChildAt(1).findViewById(R.id.palyer_tv)).getText().toString());
    }

    @Test
    public void theLastCommonCategoryStaysAndTheOtherGridHidesWhenEmpty() {
        // Only one common category is saved.
        SharedPreferencesUtils.setParam(context, "commonTypeStr", "央视");
        TypeEditActivity a = open();
        GridView common = a.findViewById(R.id.common_gv);
        GridView hide = a.findViewById(R.id.hide_gv);
        // Removing the last one is refused with a toast, and both the grid and the saved value
        // stay the same.
        tap(common, 0);
        assertEquals("至少要保留一个常用类别", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("央视"), items(common));
        assertEquals("央视", saved());

        // The count is taken once, since each tap shrinks the grid; tapping index 0 that many
        // times moves every offered category over.
        int offered = hide.getAdapter().getCount();
        for (int i = 0; i < offered; i++) {
            assertEquals(View.VISIBLE, hide.getVisibility());
            tap(hide, 0);
        }
        // Once the hidden grid is empty it is hidden, and the common grid holds every category
        // plus 央视.
        assertEquals(View.GONE, hide.getVisibility());
        assertEquals(offered + 1, items(common).size());

        tap(common, 0);
        // Removing one common category makes the hidden grid non-empty, so it shows again with
        // only 央视.
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals(Arrays.asList("央视"), items(hide));
    }
}
