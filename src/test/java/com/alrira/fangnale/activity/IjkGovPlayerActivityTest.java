package com.alrira.fangnale.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ChannelListAdapterNew;
import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.bean.GkjlBean;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.utils.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.alrira.fangnale.activity.IjkDefPlayerActivityTest.clickRow;
import static com.alrira.fangnale.activity.IjkDefPlayerActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IjkGovPlayerActivityTest extends PlayerAppTest {

    @Before
    public void channels() {
        importChannels();
        for (String ename : new String[]{"cctv1", "gdws", "bjws"}) {
            addStream(media(ename), 0);
        }
    }

    private IjkGovPlayerActivity open(Intent intent) {
        IjkGovPlayerActivity player = Robolectric.buildActivity(IjkGovPlayerActivity.class, intent).setup().get();
        createSurface(player, R.id.player_surface_vlc);
        return player;
    }

    /** As SearchActivity opens a channel it found. */
    private IjkGovPlayerActivity openCctv1() {
        return open(new Intent(context, IjkGovPlayerActivity.class)
                .putExtra("ename", "cctv1").putExtra("name", "CCTV-1综合").putExtra("path", "ikds#cctv1"));
    }

    private List<String> history() {
        List<String> enames = new ArrayList<>();
        for (GkjlBean bean : new DBHelper(context).getAllGKJL()) {
            enames.add(bean.ename);
        }
        return enames;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsHistoryTogglesFavouriteAndShowsTheGuideDayByDay() throws Exception {
        IjkGovPlayerActivity player = openCctv1();
        idleUntil(() -> media("cctv1").equals(playing()) && isPlaying());
        assertEquals(List.of("cctv1"), history());
        assertEquals(3, ((ViewGroup) player.findViewById(R.id.ll_menu)).getChildCount());
        assertEquals("CCTV-1综合", text(player, R.id.gov_name));

        player.findViewById(R.id.gov_save).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(player, R.id.gov_save));
        assertTrue(new DBHelper(context).isEnameSaved("cctv1"));
        player.findViewById(R.id.gov_save).performClick();
        assertEquals("收藏", text(player, R.id.gov_save));
        assertTrue(!new DBHelper(context).isEnameSaved("cctv1"));

        // today's guide, the programme on air marked
        ListView epg = player.findViewById(R.id.gov_epg_list);
        JSONArray today = new JSONArray(get("/api/get_epgall_by_ename.php?ename=cctv1"));
        idleUntil(() -> epg.getAdapter().getCount() == today.length());
        long now = Long.parseLong(Utils.getNwTime());
        int onAir = 0;
        while (today.getJSONObject(onAir).getLong("et") < now) {
            onAir++;
        }
        assertEquals(onAir, IjkGovPlayerActivity.pppppp);

        // yesterday's programmes can be replayed
        ViewGroup days = player.findViewById(R.id.gov_ll_day);
        days.getChildAt(4).performClick();
        String yesterday = Utils.TimetoDate(String.valueOf(now - 86400));
        JSONArray past = new JSONArray(get("/api/get_epgall_by_ename.php?ename=cctv1&day=" + yesterday));
        String path = past.getJSONObject(2).getString("path");
        String replay = path.substring(path.indexOf('#') + 1);
        addStream(replay, 3600000);
        idleUntil(() -> epg.getAdapter().getCount() == past.length());
        View row = epg.getAdapter().getView(2, null, epg);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_download).getVisibility());
        row.findViewById(R.id.item_download).performClick();
        idleUntil(() -> replay.equals(playing()) && isPlaying());
        assertEquals(2, IjkGovPlayerActivity.pppppp);
        assertEquals(4, IjkGovPlayerActivity.redPagePosition);

        // back to today: the programme on air returns to the live line
        days.getChildAt(5).performClick();
        idleUntil(() -> epg.getAdapter().getCount() == today.length());
        clickRow(epg, onAir);
        idleUntil(() -> media("cctv1").equals(playing()) && isPlaying());
    }

    @Test
    public void switchesServerChannelByProvince() {
        IjkGovPlayerActivity player = openCctv1();
        tab(player, 0);
        ListView provs = player.findViewById(R.id.def_prov_list), channels = player.findViewById(R.id.def_ch_list);
        assertEquals(View.GONE, player.findViewById(R.id.gov_epg_view).getVisibility());
        assertEquals(6, channels.getAdapter().getCount()); // 央视
        List<String> provList = new ArrayList<>();
        for (int i = 0; i < provs.getAdapter().getCount(); i++) {
            provList.add((String) provs.getAdapter().getItem(i));
        }
        clickRow(provs, provList.indexOf("广东"));
        assertEquals(3, channels.getAdapter().getCount());
        clickRow(channels, 0);
        idleUntil(() -> media("gdws").equals(playing()) && isPlaying());
        assertEquals("广东卫视", ((ChannelListAdapterNew) channels.getAdapter()).curName);
        assertEquals(List.of("cctv1", "gdws"), history());
        tab(player, 2);
        assertEquals("广东卫视", text(player, R.id.gov_name));

        // a favourite shows under 收藏
        player.findViewById(R.id.gov_save).performClick();
        tab(player, 0);
        clickRow(provs, provList.indexOf("收藏"));
        assertEquals(1, channels.getAdapter().getCount());
        assertEquals("gdws", new DBHelper(context).getChByProv1(context, "收藏").get(0).ename);
    }

    @Test
    public void callersWithoutANameOrAGuideStillPlay() {
        // MyActivity's scan result passes only the channel id
        IjkGovPlayerActivity player = open(new Intent(context, IjkGovPlayerActivity.class).putExtra("ename", "bjws"));
        idleUntil(() -> media("bjws").equals(playing()) && isPlaying());
        assertEquals("北京卫视", text(player, R.id.gov_name));
        assertEquals(View.GONE, player.findViewById(R.id.gov_no_epg).getVisibility());

        // HistoryAdapter passes the name as the row's CharSequence; a carousel has no guide
        player = open(new Intent(context, IjkGovPlayerActivity.class)
                .putExtra("ename", "dylb").putExtra("name", new SpannableString("电影轮播")));
        ShadowLooper.idleMainLooper();
        assertEquals("电影轮播", text(player, R.id.gov_name));
        assertEquals(View.VISIBLE, player.findViewById(R.id.gov_no_epg).getVisibility());
        assertEquals("dylb", history().get(history().size() - 1));
    }
}
