/*
 * Plays a server channel by its ename on top of the shared player parent. It adds province and
 * channel lists, a day-by-day program guide with replay, a favourite toggle, watch history and
 * channel comments. Before calling super, onCreate resolves the path, province, province channel
 * list and display name through DBHelper, rewrites the intent (ename, name, empty urls) and
 * selects the guide tab. It then records history, builds the panes and loads the guide. changeProv
 * and changeChannel share govChList with both list adapters, and the public static day and row
 * fields, which mark the playing program, are reset on every channel change.
 */
package com.alrira.fangnale.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.ChannelListAdapterH;
import com.alrira.fangnale.adapter.ChannelListAdapterNew;
import com.alrira.fangnale.adapter.CommentListAdapter;
import com.alrira.fangnale.adapter.EpgListAdapter;
import com.alrira.fangnale.adapter.ProvListAdapterH;
import com.alrira.fangnale.adapter.ProvListAdapterNew;
import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.bean.CommentBean;
import com.alrira.fangnale.bean.CommentListBean;
import com.alrira.fangnale.bean.DayBean;
import com.alrira.fangnale.bean.ProgramBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.HttpsRequest;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.ToastUtil;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.utils.WeekDayUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * 官方频道播放：按 ename 播放服务器频道。线路由 IjkDefPlayerActivity 按 ename 从 tvlist_table 取
 * （传空的 urls 列表），这里只加上观看记录、收藏、按天的节目单（可回看）、按省份切换频道和频道评论。
 */
public class IjkGovPlayerActivity extends IjkDefPlayerActivity {
    /**
     * 节目单里选中的日期、正在播放的节目所在日期和它在那一天的行号，EpgListAdapter 用这三个值标出正在播放的节目。
     */
    public static int curViewPagePosition;
    /**
     * Day index whose guide holds the playing program. showEpg only marks a live program, or
     * scrolls to the playing row, when the viewed day equals this one.
     */
    public static int redPagePosition;
    /**
     * -1 means no row is marked yet, so showEpg will claim the first program airing now on the
     * marked day.
     */
    public static int playingProgramPosition = -1;
    /**
     * 节目单是第三个标签，排在父类的「频道」「线路」之后。
     */
    private static final int EPG_TAB = 2;
    /**
     * 评论是第四个标签：本频道的评论，底部输入框发表。
     */
    private static final int COMMENT_TAB = 3;

    /**
     * Taken from the intent, or looked up by ename when empty. loadEpg shows a guide only when
     * this starts with ikds.
     */
    private String govPath;
    private String govProv;
    private List<String> govProvList;
    /**
     * Final so both the portrait and landscape channel adapters keep holding the same list.
     * changeProv refills it in place rather than replacing it.
     */
    private final List<ChannelInfoBean> govChList = new ArrayList<>();
    private ProvListAdapterNew provAdapterNew;
    private ChannelListAdapterNew chAdapterNew;
    private ProvListAdapterH provAdapterH;
    private ChannelListAdapterH chAdapterH;

    private View epgView;
    private TextView nameView, saveView, noEpgView;
    private HorizontalScrollView dayHsv;
    private LinearLayout dayContainer;
    private ListView epgListView;
    /**
     * Day tabs from WeekDayUtil. curViewPagePosition and redPagePosition are indexes into this
     * list.
     */
    private List<DayBean> days;
    private final List<ProgramBean> programBeans = new ArrayList<>();
    private EpgListAdapter epgListAdapter;

    private View commentView;
    private EditText commentInput;
    private final List<CommentBean> commentDataList = new ArrayList<>();
    private CommentListAdapter commentListAdapter;
    /**
     * Both are set from the last page response. The scroll listener asks for commentPage + 1 only
     * while commentPage is below commentTotalPage.
     */
    private int commentPage = 1;
    private int commentTotalPage = 1;

    /**
     * 回看：点了可回看节目的按钮，播放该节目 path 里 "#" 后面的地址，并把它标成正在播放。
     */
    private final EpgListAdapter.Callback replayCallback = v -> {
        // The adapter tags each replay button with its row index.
        int position = (Integer) v.getTag();
        String path = programBeans.get(position).path;
        redPagePosition = curViewPagePosition;
        playingProgramPosition = position;
        epgListAdapter.notifyDataSetChanged();
        // Everything after the first "#" is played. With no "#", indexOf gives -1 and the whole
        // path is used; for example "x#abc" plays "abc".
        reSetSourceData(path.substring(path.indexOf("#") + 1));
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 父类的 initData 读 intent：urls 给空列表就按 ename 查线路；name 不能为空，且可能是 CharSequence
        Intent intent = getIntent();
        String chEname = intent.getStringExtra("ename");
        if (chEname == null) {
            chEname = "";
        }
        CharSequence chName = intent.getCharSequenceExtra("name");
        govPath = intent.getStringExtra("path");
        DBHelper dbHelper = new DBHelper(this);
        // An explicit path from the caller wins over the database lookup.
        if (TextUtils.isEmpty(govPath)) {
            govPath = dbHelper.getPathByEname(chEname);
        }
        govProvList = dbHelper.getProvList();
        govProv = dbHelper.getProvByEname(chEname);
        if (TextUtils.isEmpty(govProv)) {
            govProv = govProvList.get(0);//默认第一条
        }
        govChList.addAll(dbHelper.getChByProv(this, govProv));
        dbHelper.close();
        String nameStr = chName == null ? "" : chName.toString();
        // The name is looked up only when the intent gave none. The loop does not stop, so a later
        // entry with the same ename wins.
        if (nameStr.equals("")) {
            for (ChannelInfoBean bean : govChList) {
                if (chEname.equals(bean.ename)) {
                    nameStr = bean.name;
                }
            }
        }
        intent.putExtra("ename", chEname);
        intent.putExtra("name", nameStr);
        intent.putStringArrayListExtra("urls", new ArrayList<String>());
        days = WeekDayUtil.getDayList();
        curViewPagePosition = WeekDayUtil.getDayIndex();// 今天的索引
        redPagePosition = curViewPagePosition;
        playingProgramPosition = -1;
        // Set before super.onCreate, so the guide tab is already the current tab while the
        // parent's creation runs.
        curMenuPosition = EPG_TAB;
        super.onCreate(savedInstanceState);
        // These run after super.onCreate because they use ename and name as the parent sets them.
        // initChannelData must come before loadEpg, since it creates epgListAdapter and the guide
        // views that loadEpg touches.
        addHistory();
        initChannelData("v");
        loadEpg();
    }

    @Override
    protected void addMenuItems(List<String> menuList) {
        // Appended after the parent's tabs, so their indexes must equal EPG_TAB and COMMENT_TAB.
        // That depends on how many tabs the parent adds first.
        menuList.add("节目单");
        menuList.add("评论");
    }

    @Override
    protected void onMenuSelected(int index) {
        // Both panes live inside def_channel_v, so the portrait panel is rebuilt to show the right
        // one. The comment tab also reloads page 1.
        if (index == EPG_TAB || index == COMMENT_TAB) {
            initChannelData("v");
        }
        if (index == COMMENT_TAB) {
            getCommentData(1);
        }
    }

    /**
     * "v"：竖屏标签页，节目单标签显示节目单，否则显示省份和频道；"h"：横屏的频道列表。
     */
    @Override
    protected void initChannelData(String layout) {
        // initGovView returns at once after its first call, so both layouts can call it on every
        // switch.
        initGovView();
        if (layout.equals("h")) {
            initGovChListH();
            return;
        }
        // The lines list is hidden and the channel area shown. Inside that area, the guide pane
        // and the comment pane are toggled by the current tab.
        findViewById(R.id.def_source_v).setVisibility(View.GONE);
        findViewById(R.id.def_channel_v).setVisibility(View.VISIBLE);
        commentView.setVisibility(curMenuPosition == COMMENT_TAB ? View.VISIBLE : View.GONE);
        if (curMenuPosition == EPG_TAB) {
            epgView.setVisibility(View.VISIBLE);
        } else {
            epgView.setVisibility(View.GONE);
            initChListViewV();
        }
    }

    /**
     * 竖屏的省份和频道列表，第一次建好，之后只刷新。
     */
    @Override
    protected void initChListViewV() {
        // provAdapterNew being non-null means the adapters and listeners already exist. Later
        // calls only refresh the channel adapter, which reads govChList as changed in place.
        findViewById(R.id.no_def).setVisibility(View.GONE);
        if (provAdapterNew != null) {
            chAdapterNew.updateDatas();
            return;
        }
        ListView provListView = findViewById(R.id.def_prov_list);
        ListView chListView = findViewById(R.id.def_ch_list);
        provAdapterNew = new ProvListAdapterNew(govProvList, govProv);
        provListView.setAdapter(provAdapterNew);
        provListView.setSelection(govProvList.indexOf(govProv));
        provListView.setOnItemClickListener((parent, view, position, id) -> changeProv(govProvList.get(position)));
        // name is passed so the adapter can tell the playing channel; changeChannel later updates
        // curName.
        chAdapterNew = new ChannelListAdapterNew(this, govChList, name);
        chListView.setAdapter(chAdapterNew);
        chListView.setSelection(getChPosition());
        chListView.setOnItemClickListener((parent, view, position, id) -> changeChannel(govChList.get(position)));
    }

    /**
     * Landscape counterpart of initChListViewV with its own adapters. It also hides the player
     * control bar and the lock view while the list is shown.
     */
    private void initGovChListH() {
        findViewById(R.id.def_channel_h).setVisibility(View.VISIBLE);
        findViewById(R.id.player_control_bar).setVisibility(View.GONE);
        findViewById(R.id.player_locked_rel).setVisibility(View.GONE);
        findViewById(R.id.no_def).setVisibility(View.GONE);
        if (provAdapterH != null) {
            chAdapterH.updateDatas();
            return;
        }
        ListView provListView = findViewById(R.id.def_prov_list_h);
        ListView chListView = findViewById(R.id.def_ch_list_h);
        provAdapterH = new ProvListAdapterH(govProvList, govProv);
        provListView.setAdapter(provAdapterH);
        provListView.setSelection(govProvList.indexOf(govProv));
        provListView.setOnItemClickListener((parent, view, position, id) -> changeProv(govProvList.get(position)));
        chAdapterH = new ChannelListAdapterH(this, govChList, name);
        chListView.setAdapter(chAdapterH);
        chListView.setSelection(getChPosition());
        chListView.setOnItemClickListener((parent, view, position, id) -> changeChannel(govChList.get(position)));
    }

    /**
     * Index of the playing ename in the current province list. Returns 0 when it is absent, e.g.
     * after browsing to another province.
     */
    private int getChPosition() {
        for (int i = 0; i < govChList.size(); i++) {
            if (govChList.get(i).ename.equals(ename)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 两个频道列表共用 govChList，原地换成新省份的频道。
     */
    private void changeProv(String prov) {
        // Both adapter pairs are updated when built, since the portrait and landscape lists can
        // both exist.
        govProv = prov;
        govChList.clear();
        DBHelper dbHelper = new DBHelper(this);
        govChList.addAll(dbHelper.getChByProv(this, prov));
        dbHelper.close();
        if (provAdapterNew != null) {
            provAdapterNew.curProv = prov;
            provAdapterNew.notifyDataSetChanged();
            chAdapterNew.updateDatas();
        }
        if (provAdapterH != null) {
            provAdapterH.curProv = prov;
            provAdapterH.notifyDataSetChanged();
            chAdapterH.updateDatas();
        }
    }

    /**
     * 换台：取新频道的线路从第一条播，记入观看记录，节目单回到今天。
     */
    private void changeChannel(ChannelInfoBean bean) {
        ename = bean.ename;
        name = bean.name;
        govPath = bean.path;
        DBHelper dbHelper = new DBHelper(this);
        urls = dbHelper.getUrlsByEname(this, ename);
        dbHelper.close();
        // curPosition is reset before playing, so the guide's back-to-live tap
        // (urls.get(curPosition)) picks a line of the new channel.
        curPosition = 0;
        reSetSourceData(urls.get(0));
        addHistory();
        if (chAdapterNew != null) {
            chAdapterNew.curName = name;
            chAdapterNew.notifyDataSetChanged();
        }
        if (chAdapterH != null) {
            chAdapterH.curName = name;
            chAdapterH.notifyDataSetChanged();
        }
        updateChannelInfo();
        // The guide returns to today with no marked row, so showEpg marks the new channel's live
        // program.
        curViewPagePosition = WeekDayUtil.getDayIndex();
        redPagePosition = curViewPagePosition;
        playingProgramPosition = -1;
        // selectDay and loadEpg use views from initGovView. changeChannel is reached only from
        // channel lists that initChannelData builds after calling initGovView.
        selectDay();
        loadEpg();
        if (curMenuPosition == COMMENT_TAB) {
            getCommentData(1);
        }
    }

    /**
     * 观看记录，HistoryActivity 读取
     */
    private void addHistory() {
        // Called with "add" and the current ename, once on open and once on each channel change.
        new DBHelper(this).enameGKJL("add", ename);
    }

    /**
     * 节目单页放进竖屏的频道区 def_channel_v，盖在省份和频道列表上面。
     */
    private void initGovView() {
        // This guard keeps the panes and day tabs from being added to def_channel_v a second time.
        if (epgView != null) {
            return;
        }
        ViewGroup channelView = findViewById(R.id.def_channel_v);
        // Inflated against the container with attachToRoot false, so the container's layout params
        // apply. The view is then added explicitly.
        epgView = LayoutInflater.from(this).inflate(R.layout.activity_gov_player_extra, channelView, false);
        channelView.addView(epgView);
        // 评论页同样放在 def_channel_v 里
        commentView = LayoutInflater.from(this).inflate(R.layout.gov_comment_pane, channelView, false);
        channelView.addView(commentView);
        commentInput = commentView.findViewById(R.id.gov_comment_edit);
        commentView.findViewById(R.id.gov_comment_send).setOnClickListener(v -> sendComment());
        ListView commentListView = commentView.findViewById(R.id.gov_comment_list);
        commentListAdapter = new CommentListAdapter(this, commentDataList);
        commentListView.setAdapter(commentListAdapter);
        // 滑到底部且还有下一页时加载下一页
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped on the last comment. For example, on page
                // 1 of 3 with 20 comments, page 2 loads once row 19 is the last visible row.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == commentDataList.size() - 1 && commentPage < commentTotalPage) {
                    getCommentData(commentPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        nameView = epgView.findViewById(R.id.gov_name);
        saveView = epgView.findViewById(R.id.gov_save);
        saveView.setOnClickListener(v -> {
            DBHelper dbHelper = new DBHelper(this);
            // toggleEnameSave flips the favourite and returns the text for the toast.
            // updateChannelInfo then reads the stored state again for the label.
            String tip = dbHelper.toggleEnameSave(ename);
            dbHelper.close();
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
            updateChannelInfo();
        });
        noEpgView = epgView.findViewById(R.id.gov_no_epg);
        dayHsv = epgView.findViewById(R.id.gov_hsv_day);
        dayContainer = epgView.findViewById(R.id.gov_ll_day);
        epgListView = epgView.findViewById(R.id.gov_epg_list);
        epgListAdapter = new EpgListAdapter(programBeans, replayCallback);
        epgListView.setAdapter(epgListAdapter);
        // 点正在直播的节目回到直播
        epgListView.setOnItemClickListener((parent, view, position, id) -> {
            ProgramBean bean = programBeans.get(position);
            // getNwTime is parsed as a number that can be compared with st and et. Only a program
            // airing now (st < now < et) switches back to live; taps on other rows do nothing
            // here.
            long now = Long.parseLong(Utils.getNwTime());
            if (bean.st < now && bean.et > now) {
                redPagePosition = curViewPagePosition;
                playingProgramPosition = position;
                epgListAdapter.notifyDataSetChanged();
                // Plays the channel's current line rather than a replay path, which ends any
                // replay.
                reSetSourceData(urls.get(curPosition));
            }
        });
        for (int i = 0; i < days.size(); i++) {
            // One tab per day. The index is captured in p so each click selects its own day.
            View dayView = LayoutInflater.from(this).inflate(R.layout.player_textview, null);
            TextView tv = dayView.findViewById(R.id.palyer_tv);
            tv.setText(days.get(i).day);
            tv.setTextSize(15);
            dayContainer.addView(dayView);
            final int p = i;
            dayView.setOnClickListener(v -> {
                curViewPagePosition = p;
                selectDay();
                loadEpg();
            });
        }
        // Marks the starting day and fills in the name and favourite state once the views exist.
        selectDay();
        updateChannelInfo();
    }

    private void updateChannelInfo() {
        nameView.setText(name);
        DBHelper dbHelper = new DBHelper(this);
        boolean isSaved = dbHelper.isEnameSaved(ename);
        dbHelper.close();
        saveView.setText(isSaved ? "已收藏" : "收藏");
        saveView.setTextColor(getResources().getColor(isSaved ? R.color.palyer_text_lan : R.color.palyer_text_hui));
    }

    /**
     * 选中的日期标蓝并滚到中间
     */
    private void selectDay() {
        // Children were added in the same order as days, so child i is day i.
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            TextView tv = dayContainer.getChildAt(i).findViewById(R.id.palyer_tv);
            tv.setTextColor(getResources().getColor(i == curViewPagePosition ? R.color.palyer_text_lan : R.color.palyer_text_hui));
        }
        // Posted because child positions and widths are known only after layout. The offset left -
        // (screen - width) / 2 centres the tab; for example left 600, width 100 and screen 1080
        // scroll to 110.
        dayHsv.post(() -> {
            View view = dayContainer.getChildAt(curViewPagePosition);
            int width = getResources().getDisplayMetrics().widthPixels;
            dayHsv.scrollTo(view.getLeft() - (width - view.getWidth()) / 2, 0);
        });
    }

    /**
     * 选中日期的节目单：先读缓存 "<yyyy-MM-dd>_<ename>"，没有再请求 GET_EPG。只有 path 以 ikds 开头的频道有节目单。
     */
    private void loadEpg() {
        // Cleared first so the previous day's or channel's programs never show while the new guide
        // loads.
        programBeans.clear();
        epgListAdapter.notifyDataSetChanged();
        if (govPath == null || !govPath.startsWith("ikds")) {
            noEpgView.setVisibility(View.VISIBLE);
            return;
        }
        noEpgView.setVisibility(View.GONE);
        // The day and ename are captured so the async callbacks can tell whether the user has
        // moved on.
        final String day = days.get(curViewPagePosition).yearDay;
        final String epgEname = ename;
        final ACache mCache = ACache.get(this);
        String jsonString = mCache.getAsString(day + "_" + epgEname);
        if (!TextUtils.isEmpty(jsonString)) {
            showEpg(jsonString);
            return;
        }
        HttpsRequest.getRequest(this, NetConstant.GET_EPG + epgEname + "&day=" + day, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 过去的日期缓存7天，其余缓存2小时（同 YuGaoActivity）
                String today = Utils.TimetoDate(Utils.getNwTime());
                // Compares the requested day's noon with today's midnight, so only earlier days
                // count as past; today's noon is later than today's midnight.
                if (Utils.DatetoTime(day + " 12:00:00") < Utils.DatetoTime(today + " 00:00:00")) {
                    mCache.put(day + "_" + epgEname, responseInfo.result, 604800);
                } else {
                    mCache.put(day + "_" + epgEname, responseInfo.result, 2 * 60 * 60);
                }
                // 请求期间可能已换了日期或频道
                if (epgEname.equals(ename) && day.equals(days.get(curViewPagePosition).yearDay)) {
                    showEpg(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (epgEname.equals(ename) && day.equals(days.get(curViewPagePosition).yearDay)) {
                    noEpgView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * JSON 数组 [{t, st, et, path}]。没有回看在播时，今天正在直播的节目就是正在播放的节目。
     */
    private void showEpg(String jsonString) {
        programBeans.clear();
        try {
            JSONArray jsonarr = new JSONArray(jsonString);
            long nowTime = Long.parseLong(Utils.getNwTime());
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject jsonobj = jsonarr.getJSONObject(i);
                // optString and optLong fall back to empty or 0 for missing fields instead of
                // throwing.
                ProgramBean bean = new ProgramBean(jsonobj.optString("t"), jsonobj.optLong("st"), jsonobj.optLong("et"), jsonobj.optString("path"));
                // Applies only on the marked day and while no row is marked. The first program
                // with st < now < et becomes the playing row, and a row chosen for replay keeps
                // its mark.
                if (playingProgramPosition == -1 && curViewPagePosition == redPagePosition && bean.st < nowTime && bean.et > nowTime) {
                    playingProgramPosition = i;
                }
                programBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noEpgView.setVisibility(programBeans.isEmpty() ? View.VISIBLE : View.GONE);
        epgListAdapter.notifyDataSetChanged();
        // Scrolls to the playing row only when the viewed day is the day that row belongs to.
        if (curViewPagePosition == redPagePosition && playingProgramPosition >= 0) {
            epgListView.setSelection(playingProgramPosition);
        }
    }

    /**
     * 本频道评论的第 p 页（COMMENT_LIST）：第 1 页换掉列表，之后的页接在后面，同 ArticleDetailActivity 的评论。
     */
    private void getCommentData(final int p) {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.COMMENT_LIST + "?ename=" + ename + "&page=" + p), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                CommentListBean listBean = CommentListBean.fromJSONData(response);
                if (listBean.code == 1) {
                    // The page counters follow the server's response, which drives the scroll
                    // listener's next-page check.
                    commentPage = listBean.page;
                    commentTotalPage = listBean.totalPage;
                    if (p == 1) {
                        commentDataList.clear();
                    }
                    commentDataList.addAll(listBean.commentDataList);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentFailed(listBean.code, listBean.msg);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }
        });
    }

    /**
     * 发表评论（COMMENT_PUBLISH）：去掉换行和空格后为空就不发；发出后清空输入框，成功后重新加载第一页。
     */
    private void sendComment() {
        // Newlines and spaces are removed only for the emptiness check. The request carries the
        // full typed text, encoded with Uri.encode.
        String comment = commentInput.getText().toString().replace("\n", "").replace(" ", "");
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "内容为空或过短", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = NetConstant.COMMENT_PUBLISH + "?ename=" + ename + "&comment=" + Uri.encode(commentInput.getText().toString());
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                RespBean respBean = RespBean.fromJSONData(response);
                if (respBean.code == 1) {
                    getCommentData(1);
                } else {
                    commentFailed(respBean.code, respBean.msg);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.showToast("网络连接失败");
            }
        });
        // The input is cleared and the keyboard hidden right after sending, without waiting for
        // the server's answer.
        commentInput.getEditableText().clear();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    /**
     * 服务器拒绝时提示它的 msg；code 1000 清除本地 token。
     */
    private void commentFailed(int code, String msg) {
        // Treats 1000 the same way SheQuActivity's article list does. Clearing userToken makes
        // later login checks see the user as logged out.
        if (code == 1000) {
            //清除本地token
            SharedPreferencesUtils.setParam(this, "userToken", "");
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
