/*
 * Runs a three-tab main screen: a channel guide list, a local video list and an account page,
 * switched by the bottom buttons in onClick. The guide is one shared list, chListBean, which
 * getChByProv fills first from the DBHelper table and then from the server; ChListMainAdapter
 * draws it and reads programme schedules from an ACache, queuing any missing day for a serial
 * download. The chosen category, province, recent provinces, decoder, aspect ratio and login token
 * live in SharedPreferences, and most account actions read the token before they call the server.
 * The account page also scans QR codes, shares the app, and rebuilds the whole channel table from
 * a zipped source file.
 */
package com.alrira.fangnale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.MyGvAdapter;
import com.alrira.fangnale.adapter.ProvGvAdapter;
import com.alrira.fangnale.adapter.TypeGvAdapter;
import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.bean.ChannelListBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.StartBean;
import com.alrira.fangnale.bean.TypeBean;
import com.alrira.fangnale.bean.UserInfoBean;
import com.alrira.fangnale.bean.UserInfoListBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.db.DBHelper;
import com.alrira.fangnale.net.HttpsRequest;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.DialogUtils;
import com.alrira.fangnale.utils.FileUtil;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.UpdateManager;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.view.CircleImageView;
import com.alrira.fangnale.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Account header views. getUserInfo fills them after a successful profile load, and logout
     * resets them to the signed-out text and default picture.
     */
    CircleImageView iconView;
    TextView userNameView;
    TextView scoreView;
    private ImageView epgIconView;
    private TextView epgTextView;

    private ImageView playerIconView;
    private TextView playerTextView;
    /**
     * The three tab containers. onClick shows exactly one of them and hides the other two.
     */
    private View epgPageView;
    private View playerPageView;
    private View minePageView;

    private ImageView mineIconView;
    private TextView mineTextView;
    private View changeProvView;
    /**
     * Kept so changeType can scroll the guide back to the first row after a switch. It stays null
     * until initChListView runs.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private ChListMainAdapter chListMainAdapter;
    /**
     * This one list instance is shared with ChListMainAdapter through the raw cast in
     * initChListView. getChByProv clears and refills it in place so the adapter sees every change.
     * Assigning a new list to this field after the adapter exists would detach the two.
     */
    private List<ChannelInfoBean> chListBean = new ArrayList<>();
    /**
     * Recently chosen provinces, newest first. changeProv keeps it at no more than 8 entries and
     * saves it comma-joined under commonProvStr.
     */
    private List<String> commonProvList;
    private ProvGvAdapter commonProvAdapter;
    private TextView provNameView;
    private TextView typeNameView;
    /**
     * Province from StartActivity, replaced by 广东 when null or empty. It is the fallback whenever
     * the "city" preference has never been written.
     */
    private String provLoc;
    /**
     * Name of the selected category. The value 地方 puts the guide into province mode, keyed by
     * curProv. It is saved under "curType" only when the back key reaches the exit dialog.
     */
    private String curType;
    private String curProv;
    private List<TypeBean> typeBeans;
    private DBHelper dbHelper;
    /**
     * Full-screen overlays for picking a category and a province. The back key and the *_back
     * buttons hide them.
     */
    private View typeView;
    private View provView;
    public static final int CITY_RESULT = 10000;

    /**
     * Set by refreshSource from the status response. downloadSource and initListData read its
     * source name, so they must run after it is assigned.
     */
    private StartBean startBean;
    private ListView mLvVideo;
    /**
     * Filled by initLocalVideo in the reverse of the MediaStore query order. VideoAdapter and the
     * row click handler read it.
     */
    private ArrayList<VideoListActivity.VideoInfo> mVideoList;

    /* 请求CODE */
    private final static int PERMISSION_CAMERA_REQUEST_CODE = 0x00000012;
    /**
     * Null until getUserInfo parses a response. Grid position 4 and the my_user click pass it on
     * to other screens.
     */
    private UserInfoBean userInfo;
    /**
     * Message and code from the last shareOk response.
     */
    private String respMsg;
    private int respCode;

    /**
     * Builds every tab once. It restores the category and province, fills the guide, wires both
     * pickers, builds the account page, then runs the update check and the optional ad dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView, so the title bar can only
        // be removed at this point.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epg_index);

        findViewById(R.id.epg_button).setOnClickListener(this);
        findViewById(R.id.player_button).setOnClickListener(this);
        findViewById(R.id.mine_button).setOnClickListener(this);
        epgPageView = findViewById(R.id.epg_page);
        playerPageView = findViewById(R.id.player_page);
        minePageView = findViewById(R.id.mine_page);
        epgIconView = (ImageView) findViewById(R.id.epg_icon);
        epgTextView = (TextView) findViewById(R.id.epg_text);
        playerIconView = (ImageView) findViewById(R.id.player_icon);
        playerTextView = (TextView) findViewById(R.id.player_text);
        mineIconView = (ImageView) findViewById(R.id.mine_icon);
        mineTextView = (TextView) findViewById(R.id.mine_text);


        findViewById(R.id.mine).setOnClickListener(this);
        findViewById(R.id.money).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        findViewById(R.id.chose_type).setOnClickListener(this);
        // The category comes back from preferences and defaults to 央视 on first launch.
        curType = (String) SharedPreferencesUtils.getParam(this, "curType", "央视");
        typeNameView = findViewById(R.id.type_name);
        typeNameView.setText(curType);
        dbHelper = new DBHelper(this);


        provLoc = StartActivity.provLoc;
        if (provLoc == null || provLoc.equals("")) {
            provLoc = "广东";
        }
        // The "city" preference holds the last province picked in changeProv; provLoc is used when
        // that preference is absent.
        curProv = (String) SharedPreferencesUtils.getParam(this, "city", provLoc);
        changeProvView = findViewById(R.id.change_prov);
        findViewById(R.id.place).setOnClickListener(this);

        provNameView = findViewById(R.id.prov_name);
        provNameView.setText(curProv);
        provNameView.setOnClickListener(this);

        // In 地方 mode the province is the lookup key and the province bar is shown. Any other
        // category passes its own name to getChByProv as the key, and the bar is hidden.
        if (curType.equals("地方")) {
            chListBean = getChByProv(curProv);
            provNameView.setText(curProv);
            changeProvView.setVisibility(View.VISIBLE);
        } else {
            chListBean = getChByProv(curType);
            changeProvView.setVisibility(View.GONE);
        }

        // The adapter is created only after the list holds its database rows. getChByProv's server
        // callback checks chListMainAdapter for null, so a reply that arrives earlier updates only
        // the list data.
        initChListView();

        typeView = findViewById(R.id.type);
        findViewById(R.id.type_back).setOnClickListener(this);
        GridView typeGv = findViewById(R.id.type_gv);
        // The category grid comes from type.json through Utils.getTypeList. Tapping an entry calls
        // changeType with that entry's name.
        typeBeans = Utils.getTypeList(this, "type.json");
        TypeGvAdapter typeAdapter = new TypeGvAdapter(typeBeans);
        typeGv.setAdapter(typeAdapter);
        typeGv.setOnItemClickListener((parent, view, position, id) -> {
            changeType(typeBeans.get(position).name);
        });
        typeAdapter.notifyDataSetChanged();
        provView = findViewById(R.id.prov);
        findViewById(R.id.prov_back).setOnClickListener(this);
        MyGridView commonProvGv = findViewById(R.id.common_prov_gv);
        // Tapping a recent province goes through changeProv, which reorders this same list object.
        commonProvList = Utils.getCommonProvList(this);
        commonProvAdapter = new ProvGvAdapter(commonProvList);
        commonProvGv.setAdapter(commonProvAdapter);
        commonProvGv.setFocusable(false);
        commonProvGv.setOnItemClickListener((parent, view, position, id) -> {
            changeProv(commonProvList.get(position));
        });
        MyGridView allProvGv = findViewById(R.id.all_prov_gv);
        // All provinces come from the local database. Tapping one also goes through changeProv.
        List<String> provList = dbHelper.getCityList();
        ProvGvAdapter allProvAdapter = new ProvGvAdapter(provList);
        allProvGv.setAdapter(allProvAdapter);
        allProvGv.setFocusable(false);
        allProvGv.setOnItemClickListener((parent, view, position, id) -> {
            changeProv(provList.get(position));
        });
        initMyView();

        // The downloaded APK name joins the version and the current time, e.g. version 123 at time
        // 1700000000 gives 91ktv-123-1700000000.apk. UpdateManager.checkUpdate decides whether to
        // prompt.
        String filePath = "91ktv-" + Utils.getStartBean(this).updateBean.apkVersion + "-" + Utils.getNwTime() + ".apk";
        new UpdateManager(this, Utils.getStartBean(this).updateBean.apkUrl, filePath).checkUpdate();

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The ad prompt appears only when the server's ad version is newer than the stored one and
        // its package is not installed.
        if (isNeedShowAd()) {
            showAdDialog();
        }
        // Creates 91kds and 91kds/download on external storage if they are missing. mkdirs also
        // builds any missing parents. Scanned custom lists are later appended to 91kds/tvlist.txt.
        File myFile = new File(Environment.getExternalStorageDirectory().getPath() + "/91kds");
        if (!myFile.exists()) {
            myFile.mkdirs();
        }
        File dlFile = new File(Environment.getExternalStorageDirectory().getPath() + "/91kds/download");
        if (!dlFile.exists()) {
            dlFile.mkdirs();
        }
    }

    /**
     * Switches the guide to a category: it reloads the shared list, redraws, scrolls to the top
     * and closes the category picker. In 地方 mode it reads "city" back from preferences, so
     * changeProv must store the new province before it calls this method.
     */
    private void changeType(String type) {
        this.curType = type;
        typeNameView.setText(type);

        chListBean.clear();
        // getChByProv refills chListBean itself
        if ("地方".equals(type)) {
            curProv = (String) SharedPreferencesUtils.getParam(this, "city", provLoc);
            getChByProv(curProv);
            provNameView.setText(curProv);
            changeProvView.setVisibility(View.VISIBLE);

        } else {
            getChByProv(curType);
            changeProvView.setVisibility(View.GONE);
        }

        // updateDatas starts the EPG download chain if none is running, then redraws every row.
        chListMainAdapter.updateDatas();
        if (mLinearLayoutManager != null) {
            moveToPosition(mLinearLayoutManager, 0);
        }
        typeView.setVisibility(View.GONE);
    }

    /**
     * Stores the chosen province, switches to 地方 mode, closes both overlays and moves the province
     * to the front of the recent list. Example: [北京, 上海, 广东] with 广东 picked becomes [广东, 北京, 上海].
     */
    private void changeProv(String prov) {
        // This must come before changeType, because changeType reads "city" back to decide which
        // province to load.
        SharedPreferencesUtils.setParam(this, "city", prov);
        changeType("地方");
        provView.setVisibility(View.GONE);
        typeView.setVisibility(View.GONE);
        // A province that is already in the list is removed from its index and inserted at index
        // 0. The other entries keep their relative order.
        if (commonProvList.contains(prov)) {
            for (int i = 0; i < commonProvList.size(); i++)
                if (commonProvList.get(i).equals(prov)) {
                    commonProvList.remove(i);
                    commonProvList.add(0, prov);
                }
        } else {
            // A new province is prepended. When the list already holds 8 entries, the last one is
            // dropped first, so the size stays at 8.
            if (commonProvList.size() < 8)
                commonProvList.add(0, prov);
            else {
                commonProvList.remove(commonProvList.size() - 1);
                commonProvList.add(0, prov);
            }
        }
        // Saved as one comma-joined string, e.g. "广东,北京,上海".
        SharedPreferencesUtils.setParam(this, "commonProvStr", listToString(commonProvList, ","));
    }

    /**
     * Appends every element followed by the separator, then cuts the final character. With a
     * one-character separator that removes the trailing one: ["广东", "北京"] with "," builds "广东,北京,"
     * and returns "广东,北京".
     */
    public String listToString(List list, String strSeparator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(strSeparator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Reloads the recent provinces from Utils.getCommonProvList into the same list object the
     * adapter holds, so the grid shows the saved order before the overlay opens.
     */
    private void showProvView() {
        if (commonProvList != null && commonProvAdapter != null) {
            commonProvList.clear();
            commonProvList.addAll(Utils.getCommonProvList(this));
            commonProvAdapter.notifyDataSetChanged();
        }
        provView.setVisibility(View.VISIBLE);
    }

    /**
     * Places item n at the top edge with no offset, then sets stack-from-end on the manager.
     */
    public static void moveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        manager.setStackFromEnd(true);
    }

    /**
     * Adapter for the guide. Every row shows a channel's picture and name; rows whose path starts
     * with ikds also show now and next programmes from cached schedules. Days that are not cached
     * are queued as "ename@day" keys and fetched one at a time by insertEpgCache, and each fetch
     * redraws the list.
     */
    class ChListMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The only view type getItemViewType returns while data is present.
         */
        static final int TYPE_DATA = 0;

        private class AdViewHolder extends RecyclerView.ViewHolder {
            public AdViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class CustomViewHolder extends RecyclerView.ViewHolder {
            public ViewGroup container;
            public ImageView shotV;
            public TextView nameV;
            public ImageView iconV;
            public TextView nowPlayTimeV;
            public TextView nowPlayContentV;
            public TextView nextPlayTimeV;
            public TextView nextPlayContentV;
            public RelativeLayout chItem;

            public CustomViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.express_ad_container);
                chItem = itemView.findViewById(R.id.main_page_item);
                shotV = itemView.findViewById(R.id.channel_shot);
                iconV = itemView.findViewById(R.id.channel_icon);
                nameV = itemView.findViewById(R.id.channel_name);
                nowPlayTimeV = itemView.findViewById(R.id.nowplay_time);
                nowPlayContentV = itemView.findViewById(R.id.nowplay_content);
                nextPlayTimeV = itemView.findViewById(R.id.nextplay_time);
                nextPlayContentV = itemView.findViewById(R.id.nextplay_content);
            }
        }

        /**
         * The same list object as chListBean. Elements that are not ChannelInfoBean are skipped
         * during binding.
         */
        private List<Object> mData;
        private Map<AdViewHolder, TTAppDownloadListener> mTTAppDownloadListenerMap = new WeakHashMap<>();

        public ChListMainAdapter(List<Object> data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            // Returns zero rows when no list was given.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is TYPE_DATA whenever a list is present.
            if (mData != null)
                return TYPE_DATA;
            return super.getItemViewType(position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Under a grid manager each data row takes one span. initChListView installs a
            // LinearLayoutManager, so this branch does not run there.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == TYPE_DATA ? 1 : gridManager.getSpanCount();
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                getItemViewType(holder.getLayoutPosition());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from item_channel_new, whatever the viewType.
            return new CustomViewHolder(LayoutInflater.from(EpgIndexActivity.this).inflate(R.layout.item_channel_new, parent, false));
        }

        /**
         * If no download chain is running, the queue is kicked first; then a full redraw lets
         * bound rows read the cache and add missing days to the queue.
         */
        public void updateDatas() {
            if (!isLoadingEpg) {
                insertEpgCache();
            }
            this.notifyDataSetChanged();
        }

        /**
         * FIFO of "ename@day" keys. The contains check before each add keeps duplicates out. The
         * head entry is removed only after its request finishes.
         */
        private final List<String> needEpgEnameList = new ArrayList<>();
        /**
         * Assigned in onBindViewHolder for ikds rows. Keys are queued only from those rows after
         * the assignment, so the success callback below can use it.
         */
        private ACache mCache;

        /**
         * True while a request chain is in flight. It stops binding and updateDatas from starting
         * a second, parallel chain.
         */
        private boolean isLoadingEpg = false;

        /**
         * Fetches the schedule for the head key and caches it with a lifetime based on the day. It
         * then redraws, pops the head and calls itself, until the queue is empty and the flag is
         * cleared.
         */
        public void insertEpgCache() {
            if (needEpgEnameList.size() < 1) {
                isLoadingEpg = false;
                return;
            }
            isLoadingEpg = true;
            // split[0] is the channel ename and split[1] is the day, in the format
            // Utils.TimetoDate produces.
            String[] split = needEpgEnameList.get(0).split("@");
            final String ename = split[0];
            final String day = split[1];

            // The code treats Utils.getNwTime as epoch seconds and Utils.DatetoTime as
            // milliseconds, hence the division by 1000 before the two are compared.
            String nwTime = Utils.getNwTime();
            String today = Utils.TimetoDate(nwTime);
            long todayStartTime = Utils.DatetoTime(today + " 00:00:00") / 1000;
            long todayEndTime = Utils.DatetoTime(today + " 23:59:59") / 1000;
            long todayEightTime = Utils.DatetoTime(today + " 08:00:00") / 1000;

            final long curTime = Long.parseLong(nwTime);
            // Seconds left until 23:59:59 today. Example: at 20:00:00 this is 14399.
            int needTime = (int) todayEndTime - Integer.parseInt(nwTime);

            // Noon of the requested day. For any earlier day it falls before today's midnight,
            // which is the test used below.
            final long useTime = Utils.DatetoTime(day + " 12:00:00") / 1000;
            HttpsRequest.getRequest(EpgIndexActivity.this, NetConstant.GET_EPG + ename + "&day=" + day, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;

                    // Past days are cached for 7 days (604800 s). Today's schedule fetched before
                    // 08:00 is cached for 2 hours, so it is fetched again later in the morning.
                    // Anything else, including tomorrow, lasts until the end of today; fetching
                    // tomorrow at 20:00 caches it for 14399 s.
                    if (useTime < todayStartTime) {
                        mCache.put(day + "_" + ename, result, 24 * 60 * 60 * 7);
                    } else if (curTime < todayEightTime && day.equals(today)) {
                        mCache.put(day + "_" + ename, result, 2 * 60 * 60);
                    } else {
                        mCache.put(day + "_" + ename, result, needTime);
                    }

                    // The redraw makes visible rows read the new entry. The head is popped only
                    // after that, so a row bound in between does not queue the same key again.
                    notifyDataSetChanged();
                    needEpgEnameList.remove(0);
                    insertEpgCache();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed key is dropped without retry. It is queued again only when a later
                    // bind still finds that day missing.
                    needEpgEnameList.remove(0);
                    insertEpgCache();
                }
            });
        }

        /**
         * Fills one row: a click opens YuGaoActivity, the picture is loaded, and the now/next
         * fields are filled from cached schedules or queued for download.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            if (h instanceof CustomViewHolder) {
                getItemViewType(position);
                CustomViewHolder holder = (CustomViewHolder) h;
                // Holders for elements that are not ChannelInfoBean are left exactly as recycled.
                if (!(mData.get(position) instanceof ChannelInfoBean))
                    return;

                final ChannelInfoBean bean = (ChannelInfoBean) mData.get(position);

                // Opens the detail screen with the channel's ename and name as extras.
                holder.chItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent player = new Intent(getApplicationContext(), YuGaoActivity.class);

                        player.putExtra("ename", bean.ename);
                        player.putExtra("name", bean.name);
                        startActivity(player);
                    }
                });


                // Icon URLs without 91kds are treated as a live snapshot. ?t=<current seconds /
                // 60> is appended so the URL changes once a minute, which forces a new load; e.g.
                // 1700000040 gives t=28333334. The image goes into shotV and the small icon view
                // is hidden.
                String iconUrl = bean.icon;
                if (!iconUrl.contains("91kds")) {
                    int time = Integer.parseInt(Utils.getNwTime()) / 60;
                    iconUrl += "?t=" + time;
                    GlideUtils.loadImage(EpgIndexActivity.this, iconUrl, holder.shotV, null);
                    holder.iconV.setVisibility(View.GONE);
                    holder.shotV.setVisibility(View.VISIBLE);
                } else {
                    GlideUtils.loadImage(EpgIndexActivity.this, iconUrl, holder.iconV, null);
                    holder.iconV.setVisibility(View.VISIBLE);
                    holder.shotV.setVisibility(View.GONE);
                }

                holder.nameV.setText(bean.name);
                // Only ikds paths show programme data. Other rows blank all four fields, so a
                // recycled holder does not keep another channel's text.
                if (bean.path.startsWith("ikds")) {
                    mCache = ACache.get(EpgIndexActivity.this);

                    String nwTime = Utils.getNwTime();
                    String today = Utils.TimetoDate(nwTime);
                    // Yesterday and tomorrow are now minus and plus 86400 seconds, turned into day
                    // strings the same way as today.
                    String yesterday = Utils.TimetoDate("" + (Integer.parseInt(nwTime) - 24 * 60 * 60));
                    String tomorrow = Utils.TimetoDate("" + (Integer.parseInt(nwTime) + 24 * 60 * 60));
                    String todayJSON = mCache.getAsString(today + "_" + bean.ename);

                    // With today uncached, the key is queued, the chain starts if idle, and the
                    // fields stay blank until the redraw after download.
                    if (todayJSON == null || todayJSON.equals("")) {
                        if (!needEpgEnameList.contains(bean.ename + "@" + today)) {
                            needEpgEnameList.add(bean.ename + "@" + today);
                            Log.i("insertEpgCache", "insertEpgCache====>加入" + bean.ename + "@" + today);
                            if (!isLoadingEpg)
                                insertEpgCache();
                        }
                        holder.nowPlayTimeV.setText("");
                        holder.nowPlayContentV.setText("");
                        holder.nextPlayTimeV.setText("");
                        holder.nextPlayContentV.setText("");
                    } else {
                        try {
                            // The schedule is a JSON array of objects with st (start seconds), et
                            // (end seconds) and t (title). Index 0 is read as the first programme
                            // of the day and i + 1 as the one after i.
                            JSONArray array = new JSONArray(todayJSON);
                            long startTime1 = array.getJSONObject(0).optLong("st");
                            String content1 = array.getJSONObject(0).optString("t");
                            long curTime = Long.parseLong(Utils.getNwTime());
                            // At or after the first start time, the loop looks for the programme
                            // whose start and end strictly surround the current second.
                            if (curTime >= startTime1) {

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String name = object.optString("t");
                                    long startTime = object.optLong("st");
                                    long endTime = object.optLong("et");
                                    if (startTime < curTime && endTime > curTime) {
                                        String nowPlayTime = TimeUtils.getHourMin(startTime);
                                        holder.nowPlayTimeV.setText(nowPlayTime);
                                        holder.nowPlayContentV.setText(name);
                                        // The next programme is the following entry of the same
                                        // day.
                                        if (i + 1 < array.length()) {
                                            long startTime2 = array.getJSONObject(i + 1).optLong("st");
                                            String name2 = array.getJSONObject(i + 1).optString("t");
                                            String nextPlayTime = TimeUtils.getHourMin(startTime2);
                                            holder.nextPlayTimeV.setText(nextPlayTime);
                                            holder.nextPlayContentV.setText(name2);
                                            break;
                                        } else {
                                            String tomorrowJSON = mCache.getAsString(tomorrow + "_" + bean.ename);
                                            if (tomorrowJSON == null || tomorrowJSON.equals("")) {
                                                if (!needEpgEnameList.contains(bean.ename + "@" + tomorrow)) {
                                                    needEpgEnameList.add(bean.ename + "@" + tomorrow);
                                                    Log.i("insertEpgCache", "insertEpgCache====>加入" + bean.ename + "@" + tomorrow);
                                                    if (!isLoadingEpg)
                                                        insertEpgCache();
                                                }
                                                holder.nextPlayTimeV.setText("加载中...");
                                                holder.nextPlayContentV.setText("加载中...");
                                                break;
                                            } else {

                                                JSONObject object2 = new JSONArray(tomorrowJSON).getJSONObject(0);
                                                String name2 = object2.optString("t");
                                                long startTime2 = object2.optLong("st");
                                                String nextPlayTime = TimeUtils.getHourMin(startTime2);
                                                holder.nextPlayTimeV.setText(nextPlayTime);
                                                holder.nextPlayContentV.setText(name2);
                                                break;
                                            }
                                        }
                                    }
                                }

                            } else {
                                String yesterdayJSON = mCache.getAsString(yesterday + "_" + bean.ename);
                                if (yesterdayJSON == null || yesterdayJSON.equals("")) {
                                    if (!needEpgEnameList.contains(bean.ename + "@" + yesterday)) {
                                        needEpgEnameList.add(bean.ename + "@" + yesterday);
                                        Log.i("insertEpgCache", "insertEpgCache====>加入" + bean.ename + "@" + yesterday);
                                        if (!isLoadingEpg)
                                            insertEpgCache();
                                    }

                                    holder.nowPlayTimeV.setText("加载中...");
                                    holder.nowPlayContentV.setText("加载中...");
                                } else {
                                    JSONArray array1 = new JSONArray(yesterdayJSON);
                                    JSONObject object3 = array1.getJSONObject(array1.length() - 1);
                                    long startTime = object3.optLong("st");
                                    String name = object3.optString("t");
                                    String nowPlayTime = TimeUtils.getHourMin(startTime);
                                    holder.nowPlayTimeV.setText(nowPlayTime);
                                    holder.nowPlayContentV.setText(name);
                                }
                                String nextPlayTime = TimeUtils.getHourMin(startTime1);
                                holder.nextPlayTimeV.setText(nextPlayTime);
                                holder.nextPlayContentV.setText(content1);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    holder.nowPlayTimeV.setText("");
                    holder.nowPlayContentV.setText("");
                    holder.nextPlayTimeV.setText("");
                    holder.nextPlayContentV.setText("");
                }


            }
        }

    }

    /**
     * Returns the shared list after refilling it from the local database, then asks the server for
     * the same key. The server list replaces the local rows only if it is non-empty and the key
     * still matches the current selection.
     */
    private List<ChannelInfoBean> getChByProv(final String prov) {
        // Clearing and refilling in place keeps the adapter's reference valid. Only the first
        // call, before any list exists, assigns a new object.
        if (chListBean != null) {
            chListBean.clear();
            chListBean.addAll(dbHelper.getChByProv(this, prov));
        } else {
            chListBean = dbHelper.getChByProv(this, prov);
        }

        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.GET_CHANNEL + prov), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    ChannelListBean channelListBean = ChannelListBean.fromJSONData(response);
                    // The key the current selection would use now is curProv in 地方 mode, otherwise
                    // curType. Example: choose 卫视, then 央视 before the 卫视 reply arrives; that reply
                    // no longer matches and is ignored.
                    if (channelListBean.channelList.size() > 0 && prov.equals("地方".equals(curType) ? curProv : curType)) {
                        chListBean.clear();
                        chListBean.addAll(channelListBean.channelList);
                        Log.i(TAG, "=====>" + chListBean.get(0).name);
                        if (chListMainAdapter != null) {
                            chListMainAdapter.updateDatas();
                            Log.i(TAG, "=====>刷新Adapter");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
        // Returns the shared instance, so callers that assign the result leave the field pointing
        // at the same list.
        return chListBean;
    }

    /**
     * Sets up the vertical guide list with chListBean as its data, then runs one updateDatas to
     * start the schedule chain.
     */
    private void initChListView() {
        RecyclerView rv = findViewById(R.id.ch_list);
        rv.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLinearLayoutManager);
        // The raw List cast passes chListBean itself, not a copy.
        chListMainAdapter = new ChListMainAdapter((List) chListBean);
        rv.setAdapter(chListMainAdapter);
        chListMainAdapter.updateDatas();
    }


    private String TAG = "MainPage";

    /**
     * Returns true only when the server's ad version is greater than the stored "adVersion"
     * (default 0) and the ad's package is absent or not installed. Both dialog buttons store the
     * server version, so each version is offered once.
     */
    private boolean isNeedShowAd() {

        Object object = SharedPreferencesUtils.getParam(EpgIndexActivity.this, "adVersion", 0);
        int adVersion = object != null ? (int) object : 0;
        boolean showFlag = Utils.getStartBean(this).adBean.adVersion > adVersion;

        // An empty adPackage counts as not installed, so only the version test applies.
        boolean isAdInstalled = !TextUtils.isEmpty(Utils.getStartBean(this).adBean.adPackage)
                && isInstallApp(this, Utils.getStartBean(this).adBean.adPackage);

        if (showFlag && !isAdInstalled)
            return true;
        return false;

    }

    /**
     * Lower-cases every installed package name in English rules before comparing, so a packageName
     * containing capitals never matches. A null package list gives false.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        boolean result = false;
        //PackageManager用于获取手机设备中应用程序包信息
        PackageManager mPackageManager = context.getPackageManager();
        //获取所有安装的应用程序包信息
        List<PackageInfo> mInstalledPacks = mPackageManager.
                getInstalledPackages(0);
        if (mInstalledPacks != null) {
            for (int i = 0; i < mInstalledPacks.size(); i++) {
                //获取所有的应用程序的包名
                String mPackage = mInstalledPacks.get(i).packageName.
                        toLowerCase(Locale.ENGLISH);
                //比较packageName有无在已安装的应用程序包列表中
                if (mPackage.equals(packageName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void showAdDialog() {
        AlertDialog.Builder alertDialog = DialogUtils
                .getAlertDialog(this, true);
        alertDialog.setTitle(Utils.getStartBean(this).adBean.adTitle) // 标题
                .setMessage(Utils.getStartBean(this).adBean.adDesc) // 提示信息
                .setPositiveButton(Utils.getStartBean(this).adBean.adButton,
                        (dialog, which) -> {
                            if (Utils.getStartBean(this).adBean.adType.startsWith("qqun://")) {
                                String key = Utils.getStartBean(this).adBean.adType.replace("qqun://", "");
                                Utils.joinQQGroup(this, key);
                            }
                            if (Utils.getStartBean(this).adBean.adType.startsWith("http://")
                                    || Utils.getStartBean(this).adBean.adType.startsWith("https://")) {
                                Intent jump = new Intent(EpgIndexActivity.this, BrowserActivity.class);
                                jump.putExtra("webUrl", Utils.getStartBean(this).adBean.adType);
                                jump.putExtra("userAgent", "self");
                                startActivity(jump);
                            }

                            if (Utils.getStartBean(this).adBean.adType.startsWith("apk://")) {
                                String url = Utils.getStartBean(this).adBean.adType.replace("apk://", "");
                                String filePath = "ad-" + Utils.getNwTime() + ".apk";
                                new UpdateManager(this, url, filePath).showDownloadDialog();
                            }

                            // Storing the version after acting is what keeps isNeedShowAd false
                            // for this version afterwards.
                            SharedPreferencesUtils.setParam(EpgIndexActivity.this, "adVersion", Utils.getStartBean(this).adBean.adVersion);
                        })
                .setNegativeButton("不再提醒", ((dialog, which) ->
                        SharedPreferencesUtils.setParam(EpgIndexActivity.this, "adVersion", Utils.getStartBean(this).adBean.adVersion))).show();

    }

    /**
     * Explains the missing storage permission and offers to open this app's system details page.
     */
    private void noPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EpgIndexActivity.this);
        View dialogLayout = LayoutInflater.from(EpgIndexActivity.this).inflate(R.layout.dialog_notice, null);
        TextView titleView = dialogLayout.findViewById(R.id.dialog_title);
        TextView descView = dialogLayout.findViewById(R.id.dialog_desc);
        TextView yesBtn = dialogLayout.findViewById(R.id.dialog_yes);
        TextView noBtn = dialogLayout.findViewById(R.id.dialog_no);
        titleView.setText("缺少必要权限");
        descView.setText("需要存储权限才能使用本地视频功能");

        yesBtn.setText("去授权");
        noBtn.setText("算了");
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.show();
        yesBtn.setOnClickListener((v) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            alertDialog.dismiss();
        });
        noBtn.setOnClickListener((v) -> {
            alertDialog.dismiss();
        });
    }

    /**
     * On Android M and later, storage permission must be granted at run time before MediaStore is
     * read; without it only the explanation dialog is shown. Otherwise every external video is
     * listed and a tap starts FilePlayerActivity at its saved position.
     */
    private void initLocalVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //未获得权限
            noPermissionDialog();
        } else {
            final String[] mediaColumns = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DURATION
            };
            // The query requests DATA, _ID, TITLE, MIME_TYPE and DURATION. The title shown is
            // taken from the path, not from TITLE.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
            mVideoList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VideoListActivity.VideoInfo mVideo = new VideoListActivity.VideoInfo();
                    mVideo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    mVideo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    // The title is the last path segment: "/sdcard/Movies/a.mp4" becomes "a.mp4".
                    String[] dirs = mVideo.filePath.split("/");
                    mVideo.title = dirs[dirs.length - 1];
                    mVideo.duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    mVideoList.add(mVideo);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            // Reverses the list into the opposite of the query's row order.
            if (mVideoList != null && mVideoList.size() > 0)
                Collections.reverse(mVideoList);
            // A new adapter is built on each call, so the list is fully re-read every time the
            // player tab is opened.
            VideoAdapter mAdapter = new VideoAdapter();
            mLvVideo.setAdapter(mAdapter);
            mLvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String path = mVideoList.get(position).filePath;
                    String title = mVideoList.get(position).title;
                    /*取出播放记录*/
                    String md5Key = Utils.MD5(path);
                    // The resume position is looked up in DBHelper by the MD5 of the file path and
                    // handed to the player as "time".
                    long time = new DBHelper(EpgIndexActivity.this).getTime(md5Key);
                    Log.i("time", "取出====>" + md5Key + "-" + time);
                    openFile(path, title, time);
                }
            });
        }


    }

    /**
     * Wraps the single path in the urls list the player expects and passes the title and resume
     * time. FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void openFile(String url, String title, long time) {
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(url);
        Intent player = new Intent(EpgIndexActivity.this, FilePlayerActivity.class);
        player.putStringArrayListExtra("urls", urlList);
        player.putExtra("title", title);
        player.putExtra("time", time);
        player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(player);
    }

    /**
     * Adapts mVideoList to the local video ListView. A null list reads as zero rows.
     */
    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mVideoList != null) {
                return mVideoList.size();
            }
            return 0;
        }

        @Override
        public VideoListActivity.VideoInfo getItem(int position) {
            if (mVideoList != null) {
                return mVideoList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the ViewHolder stored in the view tag. Each row gets a
         * thumbnail, formatted file size, duration and title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_video, null);
                mViewHolder = new ViewHolder();
                mViewHolder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                mViewHolder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
                mViewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            VideoListActivity.VideoInfo mVideoInfo = getItem(position);
            // Glide loads a thumbnail straight from the file path.
            Glide.with(EpgIndexActivity.this).load(mVideoInfo.filePath).into(mViewHolder.ivThumb);
            // The size comes from File.length(), which is 0 for a file that is no longer there.
            mViewHolder.tvSize.setText(getFormatSize(new File(mVideoInfo.filePath).length()));
            // A null duration shows the default_video_duration string; otherwise
            // TimeUtils.generateTime formats the parsed number.
            if (mVideoInfo.duration != null) {
                mViewHolder.tvDuration.setText(TimeUtils.generateTime(Long.parseLong(mVideoInfo.duration)));
            } else {
                mViewHolder.tvDuration.setText(getResources().getString(R.string.default_video_duration));
            }
            mViewHolder.tvTitle.setText(mVideoInfo.title);


            return convertView;
        }
    }

    /**
     * Divides by 1024 per step until the value drops below 1 unit, then rounds half-up to two
     * places. Examples: 500 gives "500.0B", 1536 gives "1.50KB", 5242880 gives "5.00MB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    static class VideoInfo {
        String title;
        String filePath;
        String duration;
        String mimeType;
    }

    /**
     * Child views looked up once per inflated row and cached in its tag.
     */
    static class ViewHolder {
        ImageView ivThumb;
        TextView tvTitle;
        TextView tvSize;
        TextView tvDuration;
    }

    /**
     * 初始化我的页面
     */
    private void initMyView() {

        //设置用户信息
        findViewById(R.id.my_user).setOnClickListener(this);
        // Account page setup: header views, the function grid, the decoder and ratio labels from
        // preferences, the version label, then a profile load via getUserInfo.
        iconView = (CircleImageView) findViewById(R.id.my_icon);
        userNameView = (TextView) findViewById(R.id.my_userName);
        scoreView = findViewById(R.id.my_score);

        //设置功能列表
        GridView mycenGV = findViewById(R.id.my_center_gv);
        // The grid comes from my_center.json. The position numbers in the click switch follow the
        // order of that file.
        List<TypeBean> myList = Utils.getTypeList(this, "my_center.json");
        MyGvAdapter myGvAdapter = new MyGvAdapter(myList);
        mycenGV.setAdapter(myGvAdapter);
        mycenGV.setOnItemClickListener((parent, view, position, id) -> {
            // Positions 1 to 3 need a non-empty userToken; without one a toast appears and
            // LoginActivity opens. Position 4 needs userInfo to be loaded. Positions 5 to 10 share
            // the app, scan, refresh the source and open other screens.
            switch (position) {
                case 0:

                    startActivity(new Intent(EpgIndexActivity.this, FavoriteActivity.class));
                    break;
                case 1:

                    String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken))
                        startActivity(new Intent(EpgIndexActivity.this, MyMsgActivity.class));
                    else {
                        Toast.makeText(EpgIndexActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(EpgIndexActivity.this, LoginActivity.class));
                    }
                    break;
                case 2:
                    String userToken1 = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken1))
                        startActivity(new Intent(EpgIndexActivity.this, MyWalletActivity.class));
                    else {
                        Toast.makeText(EpgIndexActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(EpgIndexActivity.this, LoginActivity.class));
                    }
                    break;
                case 3:
                    String userToken3 = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
                    if (!TextUtils.isEmpty(userToken3))
                        startActivity(new Intent(EpgIndexActivity.this, MyPrizeActivity.class));
                    else {
                        Toast.makeText(EpgIndexActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(EpgIndexActivity.this, LoginActivity.class));
                    }
                    break;
                case 4:
                    if (userInfo != null) {
                        Intent inviteIntent = new Intent(EpgIndexActivity.this, MyInviteActivity.class);
                        inviteIntent.putExtra("userInfo", userInfo);
                        startActivity(inviteIntent);
                    } else
                        Toast.makeText(EpgIndexActivity.this, "请等待加载用户信息后再操作", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    shareApp();
                    break;
                case 6:
                    checkPermissionAndScan();
                    break;
                case 7:
                    refreshSource();
                    break;

                case 8:
                    Intent intent1 = new Intent(EpgIndexActivity.this, BrowserActivity.class);
                    intent1.putExtra("webUrl", NetConstant.HOST + "/html/dh/");
                    intent1.putExtra("userAgent", "self");
                    startActivity(intent1);
                    break;

                case 9:
                    Intent testLoadIntent = new Intent(EpgIndexActivity.this, TestLoadActivity.class);
                    startActivity(testLoadIntent);
                    break;
                case 10:
                    Intent videolistIntent = new Intent(EpgIndexActivity.this, VideoListActivity.class);
                    startActivity(videolistIntent);
                    break;
            }
        });
        myGvAdapter.notifyDataSetChanged();


        //设置自定义节目
        findViewById(R.id.my_openurl).setOnClickListener(this);
        findViewById(R.id.my_zdy).setOnClickListener(this);
        findViewById(R.id.my_decode).setOnClickListener(this);

        myDecodeTitleView = findViewById(R.id.my_decode_title);
        // Decoder preference keys: ijk1 (default) is labelled ijk硬解, ijk0 is ijk软解, media is
        // 系统播放器. Any other value leaves the label unchanged.
        String decode = (String) SharedPreferencesUtils.getParam(this, "DECODE", "ijk1");
        if (decode != null) {
            switch (decode) {
                case "ijk0":
                    myDecodeTitleView.setText("ijk软解");
                    break;
                case "ijk1":
                    myDecodeTitleView.setText("ijk硬解");
                    break;
                case "media":
                    myDecodeTitleView.setText("系统播放器");
                    break;
            }
        }

        findViewById(R.id.my_ratio).setOnClickListener(this);
        myRatioTitleView = findViewById(R.id.my_ratio_title);
        // Ratio keys full, origin, 4:3 and 16:9 set matching labels; any other value shows 全屏.
        String ratio = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        if (ratio != null) {
            switch (ratio) {
                case "full":
                    myRatioTitleView.setText("全屏");
                    break;

                case "origin":
                    myRatioTitleView.setText("原始");
                    break;

                case "4:3":
                    myRatioTitleView.setText("4:3");
                    break;

                case "16:9":
                    myRatioTitleView.setText("16:9");
                    break;
                default:
                    myRatioTitleView.setText("全屏");
                    break;
            }
        }


        //检查更新
        findViewById(R.id.my_update).setOnClickListener(this);
        TextView myUpdateTitleView = findViewById(R.id.my_update_title);
        // Splitting on the empty pattern gives one element per character, which are then joined
        // with dots: version 123 is shown as v1.2.3.
        String[] versionspilt = ("" + Utils.getStartBean(this).updateBean.apkVersion).split("");
        StringBuilder versionStr = new StringBuilder();
        for (int i = 0; i < versionspilt.length; i++) {
            versionStr.append(versionspilt[i]);
            if (i != versionspilt.length - 1)
                versionStr.append(".");
        }

        String versionStr1 = "v" + versionStr.toString();
        myUpdateTitleView.setText(versionStr1);

        findViewById(R.id.my_about).setOnClickListener(this);

        findViewById(R.id.my_mzsm).setOnClickListener(this);

        getUserInfo();

    }


    /**
     * Asks for the camera permission when it is missing; the scan then starts from
     * onRequestPermissionsResult. With the permission already granted it scans at once.
     */
    private void checkPermissionAndScan() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //进入到这里代表没有权限.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);

        } else {
            scan();
        }
    }

    /* 处理权限申请回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled. A denial, or an empty result array, shows the
        // settings prompt.
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scan();
            } else {
                //提示，并且引导用户进入设置界面.
                showExceptionDialog();

            }
        }
    }

    /* 显示缺失权限提示 */
    private void showExceptionDialog() {
        // The dialog cannot be dismissed by tapping outside. 取消 also finishes this activity, and
        // 确定 opens the app's system settings.
        new AlertDialog.Builder(EpgIndexActivity.this).
                setCancelable(false).setTitle("提示")
                .setMessage("需要赋予拍照的权限，请到“设置”>“应用”>“权限”中配置权限。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startAppSettings();
            }
        }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Starts the ZXing capture screen with beep on, vibration off, barcodes allowed and a framed
     * scan area. The result comes back in onActivityResult under REQUEST_CODE_SCAN.
     */
    private void scan() {
        Intent intent = new Intent(EpgIndexActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(false);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setFullScreenScan(false);//是否全屏扫描
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * A successful share also reports it to the server through shareOk.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareOk();
            Toast.makeText(EpgIndexActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(EpgIndexActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(EpgIndexActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 选择分享平台
     */
    private void shareApp() {
        // Shares a web card built from the start configuration. Empty link, title or description
        // values are replaced by built-in defaults.
        UMImage image = new UMImage(EpgIndexActivity.this, R.drawable.ic_launcher);
        String shareUrl = Utils.getStartBean(this).shareBean.shareLink;
        if (shareUrl == null || shareUrl.equals("")) {
            shareUrl = "http://www.tvshare.example/share.html";
        }
        String userToken = (String) SharedPreferencesUtils.getParam(EpgIndexActivity.this, "userToken", "");
        String uid = "";
        // The uid is the second "_" part of a token with exactly four parts. A token like
        // "qq-x_42_a_b" adds ?uid=42 to the link; any other shape shares the link without a uid.
        if (!TextUtils.isEmpty(userToken)) {
            String[] userArr = userToken.split("_");
            if (userArr.length == 4)
                uid = userArr[1];
        }
        if (!TextUtils.isEmpty(uid)) {
            shareUrl += "?uid=" + uid;
        }
        String shareTitle = Utils.getStartBean(this).shareBean.shareTitle;
        if (shareTitle == null || shareTitle.equals(""))
            shareTitle = "悠兔电视,央视卫视港澳台频道直播应有尽有!";
        String shareDesc = Utils.getStartBean(this).shareBean.shareDesc;
        if (shareDesc == null || shareDesc.equals(""))
            shareDesc = "我正在使用悠兔电视，频道超多超流畅，点击下载一起看吧！";

        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(image);
        web.setDescription(shareDesc);
        // The share panel lists only WeChat, QQ, WeChat Moments and Qzone.
        new ShareAction(EpgIndexActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener).open();
    }

    /**
     * Reports a completed share to the server and toasts the reply message.
     */
    private void shareOk() {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.SHARE_OK), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    respCode = respBean.code;
                    respMsg = respBean.msg;
                    // Code 1000 clears the stored token. The header keeps its text until the next
                    // getUserInfo.
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(EpgIndexActivity.this, "userToken", "");
                    }

                    Toast.makeText(EpgIndexActivity.this, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(EpgIndexActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * UMShareAPI gets every result first, so share and login callbacks work even when data is
     * null. After that only scan results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            String result = data.getStringExtra("codedContent");
            if (result.startsWith("kdschid://")) {
                String ename = result.replace("kdschid://", "");
                Intent intent = new Intent(EpgIndexActivity.this, IjkGovPlayerActivity.class);
                intent.putExtra("ename", ename);
                startActivity(intent);
            } else if (result.startsWith("kdsurl://") || result.contains("rtsp://")
                    || result.contains("rtmp://") || result.startsWith("tvbus://")
                    || result.startsWith("kdsvod://")) {
                String url = result.replace("kdsurl://", "");
                ArrayList<String> urlList = new ArrayList<>();
                urlList.add(url);
                Intent player = new Intent(EpgIndexActivity.this, IjkDefPlayerActivity.class);
                player.putStringArrayListExtra("urls", urlList);
                player.putExtra("ename", "zdy");
                player.putExtra("name", "自定义节目");
                startActivity(player);
            } else if (result.contains("kdszdy://")) {
                Log.i("MainActivity", "indexOf=====>" + (result.indexOf("kdszdy://") + 9));
                writeTxtToFile(result.substring(result.indexOf("kdszdy://") + 9), Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/");
                Toast.makeText(EpgIndexActivity.this, "成功添加到自定义", Toast.LENGTH_SHORT).show();

                Intent openUrlIntent = new Intent(EpgIndexActivity.this, TvListLoadActivity.class);
                startActivity(openUrlIntent);
            } else if (result.startsWith("apk://")) {
                String url = result.replace("apk://", "");
                String filePath = "ad-" + Utils.getNwTime() + ".apk";
                new UpdateManager(this, url, filePath).showDownloadDialog();
            } else if (result.startsWith("http://") || result.startsWith("https://")) {
                // An http(s) link containing a media extension anywhere asks whether to play it or
                // open it. Any other link opens in BrowserActivity.
                if (result.contains(".flv")
                        || result.contains(".m3u8")
                        || result.contains(".ts")
                        || result.contains(".smil")
                        || result.contains(".mp4")) {
                    if (!this.isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(EpgIndexActivity.this)
                                .setTitle("扫描提示").setMessage("扫描结果可能是视频URL，是否播放？")
                                .setPositiveButton("播放", ((dialog, which) -> {
                                    ArrayList<String> urlList = new ArrayList<>();
                                    urlList.add(result);
                                    Intent player = new Intent(EpgIndexActivity.this, IjkDefPlayerActivity.class);
                                    player.putStringArrayListExtra("urls", urlList);
                                    player.putExtra("ename", "zdy");
                                    player.putExtra("name", "自定义节目");
                                    startActivity(player);
                                }))
                                .setNegativeButton("访问链接", ((dialog, which) -> {
                                    Intent jump = new Intent(EpgIndexActivity.this, BrowserActivity.class);
                                    jump.putExtra("webUrl", result);
                                    jump.putExtra("userAgent", "self");
                                    startActivity(jump);
                                })).show();

                    }

                } else {
                    Intent jump = new Intent(EpgIndexActivity.this, BrowserActivity.class);
                    jump.putExtra("webUrl", result);
                    jump.putExtra("userAgent", "self");
                    startActivity(jump);
                }

            } else {
                // Other text is shown in a dialog with an option to copy it to the clipboard.
                if (!this.isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(EpgIndexActivity.this)
                            .setTitle("扫描提示").setMessage("扫描结果：\n" + result + "\n\n是否复制到剪贴板？")
                            .setPositiveButton("复制", ((dialog, which) -> {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", result);
                                if (cmb != null)
                                    cmb.setPrimaryClip(clip);
                            })).setNegativeButton("取消", ((dialog, which) -> {

                            })).show();
                }
            }

        }
    }

    /*写文件*/
    private void writeTxtToFile(String text, String filePath) {
        // Makes sure the folder and tvlist.txt exist, then appends the text plus \r\n, so each
        // call adds one line.
        makeFilePath(filePath);
        String strFilePath = filePath + "tvlist.txt";
        // 每次写入时，都换行写
        String strContent = text + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes content synchronously to storage, and seeking to the current
            // length turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // getBytes uses the platform default charset.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Creates the folder, one level only, then an empty tvlist.txt if it is missing. Errors are
     * only printed.
     */
    private void makeFilePath(String filePath) {
        makeRootDirectory(filePath);
        try {
            File file = new File(filePath + "tvlist.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建文件夹
    private static void makeRootDirectory(String filePath) {
        // mkdir builds only the last level, so the parent must exist already; onCreate creates
        // 91kds beforehand.
        try {

            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();//创建文件夹
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }


    /**
     * Request code for the scanner, checked in onActivityResult.
     */
    private int REQUEST_CODE_SCAN = 1000;

    /**
     * 获取个人信息
     */
    public void getUserInfo() {
        // With a stored token, fetches the profile. Without one, logout resets the header.
        String userToken = (String) SharedPreferencesUtils.getParam(EpgIndexActivity.this, "userToken", "");
        if (!TextUtils.isEmpty(userToken)) {
            OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.USER_INFO), new OkHttpClientManager.StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                        userInfo = userInfoListBean.userInfo;
                        // Code 1 fills the header with picture, name, score and the VIP end time
                        // when it is non-zero. Code 1000 logs out, and any other code toasts the
                        // server message.
                        if (userInfoListBean.code == 1) {
                            Log.i("login", "=====>" + userInfo.icon);
                            GlideUtils.loadImage(EpgIndexActivity.this, userInfo.icon, iconView, null);
                            userNameView.setText(userInfo.userName);
                            String vipStr = "";
                            if (userInfo.vipEndTime != 0) {
                                vipStr = "  会员到期:" + TimeUtils.getYearToMin(userInfo.vipEndTime);
                            }
                            scoreView.setText("积分:" + userInfo.score + vipStr);
                        } else if (userInfoListBean.code == 1000) {
                            logout();
                        } else {
                            Toast.makeText(EpgIndexActivity.this, userInfoListBean.msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Toast.makeText(EpgIndexActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            logout();
        }
    }

    /**
     * Reads the login platform from the token's first part before "-". For weixin or qq it revokes
     * the Umeng authorization; in every case it then clears the token and resets the header.
     */
    private void logout() {
        String token = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        String[] stoken = new String[0];
        if (token != null) {
            stoken = token.split("_");
        }
        // A token with fewer than four "_" parts skips revocation but is still cleared.
        if (stoken.length >= 4) {
            String platform = stoken[0].split("-")[0];
            Log.i("logout", "platform===>" + platform);
            switch (platform) {
                case "weixin":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, logoutListener);
                    break;
                case "qq":
                    UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, logoutListener);
                    break;
            }
        }
        SharedPreferencesUtils.setParam(EpgIndexActivity.this, "userToken", "");
        Glide.with(EpgIndexActivity.this).load(R.drawable.m_pic1).asBitmap().into(iconView);
        userNameView.setText("未登录");
        scoreView.setText("登录享更多特权哦");
    }

    /**
     * Revocation callbacks log each step, and only an error reaches the user as a toast.
     */
    UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("logout", "===>onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.i("logout", "===>成功了");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.i("logout", "===>失败");
            Toast.makeText(EpgIndexActivity.this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.i("logout", "===>取消了");
        }
    };


    /**
     * Shows the sign-in result message under the 签到 title.
     */
    private void showDialog(String msg) {
        new AlertDialog.Builder(EpgIndexActivity.this).
                setTitle("签到")
                .setMessage(msg)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Sends a sign-in request when a token exists and shows the server message. Code 1000 logs out
     * first.
     */
    public void userSign() {
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        if (!TextUtils.isEmpty(userToken)) {
            OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.USER_SIGN), new OkHttpClientManager.StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        UserInfoListBean userInfoListBean = UserInfoListBean.fromJSONData(response);
                        if (userInfoListBean.code == 1) {
                            showDialog(userInfoListBean.msg);
                        } else if (userInfoListBean.code == 1000) {
                            logout();
                        } else {
                            showDialog(userInfoListBean.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    showDialog("网络连接失败");
                }
            });
        } else {
            Toast.makeText(EpgIndexActivity.this, "您尚未登录或登录已失效，请登录", Toast.LENGTH_SHORT).show();
        }
    }

    TextView myDecodeTitleView;

    /**
     * Index preselected in the decoder dialog, taken from the stored key.
     */
    int decodeCheckedItem = 0;
    /**
     * Radio index the user picked; -1 means no pick.
     */
    int decodeChoice;

    /**
     * Dialog indices map to keys in a different order from the labels in initMyView: 0 is ijk1, 1
     * is ijk0, 2 is media. decodeChoice is reset to -1, so pressing OK without touching a radio
     * keeps the stored key.
     */
    private void showDecodeDialog() {
        String decodeItems[] = {"ijk硬解", "ijk软解", "系统播放器"};
        decodeChoice = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择解码");
        String decode = (String) SharedPreferencesUtils.getParam(this, "DECODE", "ijk1");
        if (decode != null) {
            switch (decode) {
                case "ijk0":
                    decodeCheckedItem = 1;
                    break;
                case "ijk1":
                    decodeCheckedItem = 0;
                    break;
                case "media":
                    decodeCheckedItem = 2;
                    break;
                default:
                    decodeCheckedItem = 0;
                    break;
            }
        }

        builder.setSingleChoiceItems(decodeItems, decodeCheckedItem, (dialog, which) -> {
            decodeChoice = which;
        });
        builder.setPositiveButton("确定", (dialog, which) -> {

            if (decodeChoice != -1) {
                String decodeStr = "";
                switch (decodeChoice) {
                    case 0:
                        myDecodeTitleView.setText("ijk硬解");
                        decodeStr = "ijk1";
                        break;
                    case 1:
                        myDecodeTitleView.setText("ijk软解");
                        decodeStr = "ijk0";
                        break;
                    case 2:
                        myDecodeTitleView.setText("系统播放器");
                        decodeStr = "media";
                        break;
                    default:
                        myDecodeTitleView.setText("ijk硬解");
                        decodeStr = "ijk1";
                        break;
                }
                SharedPreferencesUtils.setParam(this, "DECODE", decodeStr);
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> {

        });
        builder.show();
    }

    TextView myRatioTitleView;

    int ratioCheckedItem = 0;
    int ratioChoice;

    /**
     * The labels use full-width colons while the stored keys are the ASCII "4:3" and "16:9". As
     * with the decoder, OK without a pick keeps the stored value.
     */
    private void showRatioDialog() {
        String ratioItems[] = {"全屏", "原始", "4：3", "16：9"};
        ratioChoice = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择比例");
        String ratio = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
        if (ratio != null) {
            switch (ratio) {
                case "full":
                    ratioCheckedItem = 0;
                    break;

                case "origin":
                    ratioCheckedItem = 1;
                    break;

                case "4:3":
                    ratioCheckedItem = 2;
                    break;

                case "16:9":
                    ratioCheckedItem = 3;
                    break;
                default:
                    ratioCheckedItem = 0;
                    break;
            }
        }

        builder.setSingleChoiceItems(ratioItems, ratioCheckedItem, (dialog, which) -> {
            ratioChoice = which;
        });
        builder.setPositiveButton("确定", (dialog, which) -> {

            if (ratioChoice != -1) {
                String ratioStr = "";
                switch (ratioChoice) {
                    case 0:
                        myRatioTitleView.setText("全屏");
                        ratioStr = "full";
                        break;
                    case 1:
                        myRatioTitleView.setText("原始");
                        ratioStr = "origin";
                        break;
                    case 2:
                        myRatioTitleView.setText("4:3");
                        ratioStr = "4:3";
                        break;
                    case 3:
                        myRatioTitleView.setText("16:9");
                        ratioStr = "16:9";
                        break;
                    default:
                        myRatioTitleView.setText("全屏");
                        ratioStr = "full";
                        break;
                }
                SharedPreferencesUtils.setParam(this, "ratio", ratioStr);
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> {

        });
        builder.show();
    }


    /**
     * 更新节目源
     */
    public void refreshSource() {
        // Source refresh runs in a chain: fetch the status into startBean, download the named zip
        // into the files directory, then rebuild tvlist_table from it. Each step reports failure
        // through showMsgDialog.
        Toast.makeText(EpgIndexActivity.this, "开始更新节目源！", Toast.LENGTH_SHORT).show();

        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.STATUS), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    startBean = StartBean.fromJSONData(response);

                    downloadSource();
                } catch (Exception e) {
                    showMsgDialog("更新失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showMsgDialog("更新失败");
            }
        });

    }

    public void downloadSource() {
        // The source file is fetched from HOST/api/<sourceName> and saved under the same name.
        String url = NetConstant.HOST + "/api/" + startBean.sourceName;
        Log.i("kdslist", "=====>" + url);
        download(url, getFilesDir().getPath() + "/", startBean.sourceName);
    }

    /**
     * OkHttpUtils streams the response into destFileDir/destFileName. onResponse receives the file
     * once it is written.
     */
    public void download(String url, final String destFileDir, final String destFileName) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(destFileDir, destFileName)
                {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);

                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        System.out.println("Exception:arg0:" + progress + "arg1:" + total);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showMsgDialog("节目源下载失败！");
                        System.out.println("Exception:" + e.toString());
                    }


                    @Override
                    public void onResponse(File file) {

                        // The new sourceVersion is stored before initListData runs, and the import
                        // follows.
                        SharedPreferencesUtils.setParam(EpgIndexActivity.this, "sourceVersion", startBean.sourceVersion);
                        try {
                            initListData();
                        } catch (Exception e) {
                            showMsgDialog("节目源下载失败！");
                            e.printStackTrace();
                        }
                    }


                });
    }

    /**
     * Replaces every row of tvlist_table with the channel list read from channellist_for_91ktv.txt
     * inside the downloaded zip, then deletes the zip.
     */
    public void initListData() {
        String path = getFilesDir().getPath();
        DBHelper dbHelper = new DBHelper(EpgIndexActivity.this);
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getReadableDatabase();
            // The delete and all inserts share one transaction. An exception before
            // setTransactionSuccessful ends it without success, so the earlier rows remain.
            db.beginTransaction();
            db.execSQL("DELETE FROM tvlist_table");
            Log.i("sql", "开始将节目源写入数据库");

            String tvlistSource = FileUtil.readZipFile(path + "/" + startBean.sourceName, "channellist_for_91ktv.txt");

            JSONArray jsonArray = new JSONArray(tvlistSource);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not a JSON object is logged and skipped, and the import
                // continues.
                JSONObject obj = null;
                try {
                    obj = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    // chid goes through optInt, so a missing value is stored as "0"; missing text
                    // fields become empty strings. issave is stored as "0" for every imported row.
                    db.execSQL("insert into tvlist_table (chid,ename,name,icon,prov,types,path,urls,issave) values (?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    String.valueOf(obj.optInt("chid")),
                                    obj.optString("ename"),
                                    obj.optString("name"),
                                    obj.optString("icon"),
                                    obj.optString("prov"),
                                    obj.optString("types"),
                                    obj.optString("path"),
                                    obj.optString("urls"),
                                    "0"});

                }
            }


            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            dbHelper.close();
            // The zip is deleted only after a successful commit.
            File sourceFile = new File(getFilesDir().getPath() + "/" + startBean.sourceName);
            if (sourceFile.exists())
                sourceFile.delete();
            showMsgDialog("更新成功！");
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                if (db.inTransaction())
                    db.endTransaction();
                db.close();
            }
            dbHelper.close();
            showMsgDialog("节目源写入数据库失败！");
            e.printStackTrace();
        }
    }

    /**
     * Skips the dialog once the activity is finishing, since showing it then would fail.
     */
    private void showMsgDialog(String msg) {
        if (!this.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(EpgIndexActivity.this)
                    .setTitle("更新节目源").setMessage(msg)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Back closes the category overlay first, then the province overlay. Only when neither is open
     * does it save curType and ask to exit. The key is consumed in all three cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (typeView.getVisibility() == View.VISIBLE)
                    typeView.setVisibility(View.GONE);
                else if (provView.getVisibility() == View.VISIBLE)
                    provView.setVisibility(View.GONE);
                else {
                    SharedPreferencesUtils.setParam(this, "curType", curType);
                    showExitDialog();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirms account deletion; 确定注销 calls deleteUser.
     */
    private void showWarnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EpgIndexActivity.this);
        View dialogLayout = LayoutInflater.from(EpgIndexActivity.this).inflate(R.layout.dialog_notice, null);
        TextView titleView = dialogLayout.findViewById(R.id.dialog_title);
        TextView descView = dialogLayout.findViewById(R.id.dialog_desc);
        TextView yesBtn = dialogLayout.findViewById(R.id.dialog_yes);
        TextView noBtn = dialogLayout.findViewById(R.id.dialog_no);
        titleView.setText("账号注销提醒");
        descView.setText("注销账号后您的所有数据都将被删除\n\n确定需要注销吗？");
        yesBtn.setText("确定注销");
        noBtn.setText("我再想想");
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.show();
        yesBtn.setOnClickListener((v) -> {
            alertDialog.dismiss();
            deleteUser();
        });
        noBtn.setOnClickListener((v) -> {
            alertDialog.dismiss();
        });
    }

    /**
     * Asks the server to delete the account. Code 1 logs out fully, code 1000 only clears the
     * token, and the server message is always toasted.
     */
    private void deleteUser() {
        OkHttpClientManager.getAsyn(ApiUtils.addParams(this, NetConstant.DELETE_USER), new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    RespBean respBean = RespBean.fromJSONData(response);
                    int code = respBean.code;
                    String msg = respBean.msg;
                    if (code == 1) {
                        logout();
                    } else if (code == 1000) {
                        SharedPreferencesUtils.setParam(EpgIndexActivity.this, "userToken", "");
                    }
                    Toast.makeText(EpgIndexActivity.this, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(EpgIndexActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(EpgIndexActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The token is read once here and used only by the my_user case; the money case reads it
        // again.
        String userToken = (String) SharedPreferencesUtils.getParam(EpgIndexActivity.this, "userToken", "");
        switch (v.getId()) {
            case R.id.epg_button:
                epgPageView.setVisibility(View.VISIBLE);
                playerPageView.setVisibility(View.GONE);
                minePageView.setVisibility(View.GONE);
                epgTextView.setTextColor(getResources().getColor(R.color.main_color));
                playerTextView.setTextColor(getResources().getColor(R.color.typeColor));
                mineTextView.setTextColor(getResources().getColor(R.color.typeColor));

                epgIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_epg1));
                playerIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_player));
                mineIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_mine));
                break;
            case R.id.player_button:
                epgPageView.setVisibility(View.GONE);
                playerPageView.setVisibility(View.VISIBLE);
                minePageView.setVisibility(View.GONE);
                epgTextView.setTextColor(getResources().getColor(R.color.typeColor));
                playerTextView.setTextColor(getResources().getColor(R.color.main_color));
                mineTextView.setTextColor(getResources().getColor(R.color.typeColor));

                epgIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_epg));
                playerIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_player1));
                mineIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_mine));

                // The video list is looked up and re-queried each time the player tab is selected.
                mLvVideo = (ListView) findViewById(R.id.lvVideo);
                initLocalVideo();
                break;
            case R.id.mine_button:
                epgPageView.setVisibility(View.GONE);
                playerPageView.setVisibility(View.GONE);
                minePageView.setVisibility(View.VISIBLE);

                epgTextView.setTextColor(getResources().getColor(R.color.typeColor));
                playerTextView.setTextColor(getResources().getColor(R.color.typeColor));
                mineTextView.setTextColor(getResources().getColor(R.color.main_color));

                epgIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_epg));
                playerIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_player));
                mineIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_mine1));
                break;
            case R.id.my_user:
                if (TextUtils.isEmpty(userToken)) {
                    startActivity(new Intent(EpgIndexActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(EpgIndexActivity.this, EditUserInfoActivity.class);
                    intent.putExtra("userInfoBean", userInfo);
                    startActivity(intent);
                }
                break;
            case R.id.my_decode:
                showDecodeDialog();
                break;
            case R.id.my_ratio:
                showRatioDialog();
                break;

            case R.id.my_openurl:
                Intent openUrlIntent = new Intent(EpgIndexActivity.this, OpenUrlActivity.class);
                startActivity(openUrlIntent);
                break;

            case R.id.my_zdy:
                Intent zdyIntent = new Intent(EpgIndexActivity.this, TvListLoadActivity.class);
                startActivity(zdyIntent);
                break;

            // Same APK naming as onCreate, but checkUpdateManually is called instead.
            case R.id.my_update:
                String filePath = "91ktv-" + Utils.getStartBean(this).updateBean.apkVersion + "-" + Utils.getNwTime() + ".apk";
                new UpdateManager(this, Utils.getStartBean(this).updateBean.apkUrl, filePath).checkUpdateManually();
                break;

            case R.id.my_about:
                Intent aboutIntent = new Intent(EpgIndexActivity.this, AboutUSActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.my_mzsm:
                startActivity(new Intent(EpgIndexActivity.this, DisclaimerActivity.class));
                break;

            case R.id.mine:
                Intent intent3 = new Intent(this, MyActivity.class);
                startActivity(intent3);
                break;
            case R.id.money:
                String userToken1 = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
                if (!TextUtils.isEmpty(userToken1))
                    startActivity(new Intent(EpgIndexActivity.this, MyWalletActivity.class));
                else {
                    Toast.makeText(EpgIndexActivity.this, "请登录后再访问", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(EpgIndexActivity.this, LoginActivity.class));
                }
                break;

            // The category button toggles its overlay.
            case R.id.chose_type:
                if (typeView.getVisibility() == View.VISIBLE)
                    typeView.setVisibility(View.GONE);
                else
                    typeView.setVisibility(View.VISIBLE);

                Log.i(TAG, "====>点击切换分类");
                break;
            case R.id.search:
                startActivity(new Intent(EpgIndexActivity.this, SearchActivity.class));
                break;
            case R.id.prov_name:
                showProvView();
                break;
            case R.id.type_back:
                typeView.setVisibility(View.GONE);
                break;
            case R.id.place:
                showProvView();
                break;
            case R.id.prov_back:
                provView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Exit confirmation on a transparent theme. It is skipped once the activity is finishing.
     */
    private void showExitDialog() {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EpgIndexActivity.this, R.style.Theme_Transparent);

            View dialogView = LayoutInflater.from(EpgIndexActivity.this).inflate(R.layout.dialog_exit, null);

            TextView yesBtn = dialogView.findViewById(R.id.dialog_yes);
            TextView noBtn = dialogView.findViewById(R.id.dialog_no);

            builder.setView(dialogView);
            final Dialog alertDialog = builder.show();
            yesBtn.setOnClickListener((v) -> {
                alertDialog.dismiss();
                exitApp();
            });

            noBtn.setOnClickListener((v) -> {
                alertDialog.dismiss();
            });
        }
    }

    /**
     * Finishes only this activity.
     */
    private void exitApp() {
        finish();
    }

    /**
     * Reloads the profile on every resume, so the header updates after returning from login or
     * profile editing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 统计广告数据
     *
     * @param eventId
     * @param name
     */
    public void countAd(String eventId, String name) {
        // Sends a Umeng event with the given id and one "name" attribute.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        MobclickAgent.onEvent(this, eventId, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
