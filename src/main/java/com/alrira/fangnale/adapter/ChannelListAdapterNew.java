/*
 * Binds a list of channels to rows showing an icon, a name and a second line, which for channels
 * whose path starts with "ikds" shows the programme on air from a per-day schedule kept in the
 * cache. When getView finds a schedule missing, it queues an "ename@day" key in needEpgEnameList
 * and starts insertEpgCache. insertEpgCache fetches one key at a time on a single background
 * thread and caches the response with a lifetime chosen by the day. It then, on the main thread,
 * redraws the list, drops the key and fetches the next one. isLoadingEpg marks a running chain of
 * fetches so getView and updateDatas do not start a second.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.ChannelInfoBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.net.HttpsRequest;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapterNew extends BaseAdapter {
    private final Context mContext;
    private final List<ChannelInfoBean> channelInfoBeans;
    public String curName;
    /**
     * Assigned only in getView for "ikds" rows, which are also the only rows that queue fetches,
     * so it is set before a fetch's success callback writes to it.
     */
    ACache mCache;
    /**
     * Pending fetches as "ename@day" keys in request order; the head is the key being fetched, and
     * a contains check before each add keeps a key from being queued twice.
     */
    final List<String> needEpgEnameList = new ArrayList<>();
    /**
     * True from the start of a fetch chain until insertEpgCache finds the queue empty.
     */
    private boolean isLoadingEpg = false;
    /**
     * One thread, so submitted fetch tasks start one at a time in submission order.
     */
    private final ExecutorService executorService;
    /**
     * Bound to the main looper so callback work that touches the queue and redraws the list runs
     * on the UI thread.
     */
    final Handler mainHandler;

    public ChannelListAdapterNew(Context context, List<ChannelInfoBean> list) {
        this.mContext = context;
        this.channelInfoBeans = list;
        executorService = Executors.newSingleThreadExecutor();
        mainHandler=new Handler(Looper.getMainLooper());
    }

    public ChannelListAdapterNew(Context context, List<ChannelInfoBean> list, String name) {
        this.mContext = context;
        this.channelInfoBeans = list;
        this.curName = name;
        executorService = Executors.newSingleThreadExecutor();
        mainHandler=new Handler(Looper.getMainLooper());
    }

    @Override
    public int getCount() {
        return channelInfoBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        ChannelInfoBean channelInfoBean = channelInfoBeans.get(i);
        if (view == null) {
            // 获取listview中每组的布局控件
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_channel_list_new, null);
            holder = new ViewHolder();
            // 绑定组件
            holder.icon = (ImageView) view
                    .findViewById(R.id.channel_item_icon);
            holder.name = (TextView) view
                    .findViewById(R.id.channel_item_name);
            holder.yugao = (TextView) view.findViewById(R.id.channel_item_yugao);
            view.setTag(holder);
        }
        // Read from the tag in both cases, so a recycled row reuses the holder stored when it was
        // inflated.
        holder = (ViewHolder) view.getTag();

        GlideUtils.loadImage(mContext, channelInfoBean.icon, holder.icon, null);
        holder.name.setText(channelInfoBean.name);

        if (channelInfoBean.path.startsWith("ikds")) {
            mCache=ACache.get(mContext);
            // The same time value is compared directly with the st and et fields below, and
            // yesterday's date comes from subtracting 24*3600 from it.
            String time = Utils.getNwTime();
            String today = Utils.TimetoDate(time);
            String yestoday = Utils.TimetoDate((Long.parseLong(time)-24*3600)+"");
            // Today's schedule is looked up under "<today>_<ename>", the key format insertEpgCache
            // writes.
            String s=mCache.getAsString(today+"_"+channelInfoBean.ename);
            if(s!=null&&!s.equals("")) {
                try {
                    JSONArray jsnarr = new JSONArray(s);
                    long start=jsnarr.getJSONObject(0).optLong("st");
                    long curTime=Long.parseLong(Utils.getNwTime());
                    // The first entry is read as the day's earliest: if now comes before its
                    // start, e.g. now 900 with st 1000, the programme shown is the last entry of
                    // yesterday's schedule instead.
                    if(curTime>=start) {
                        for(int m=0;m<jsnarr.length();m++){
                            JSONObject jsn=jsnarr.getJSONObject(m);
                            String name=jsn.optString("t");
                            long istart=jsn.optLong("st");
                            long iend=jsn.optLong("et");
                            // Strict on both ends, so an entry matches only while now lies inside
                            // it; if none matches, the row keeps its previous text.
                            if(istart<curTime&&iend>curTime){
                                holder.yugao.setText(name);
                                break;
                            }
                        }
                    }else{
                        String s2 = mCache.getAsString(yestoday + "_" + channelInfoBean.ename);
                        if(s2!=null&&!s2.equals("")){
                            JSONArray jsnarr2 = new JSONArray(s2);
                            String name=jsnarr2.getJSONObject(jsnarr2.length()-1).optString("t");
                            holder.yugao.setText(name);
                        }else{
                            // Yesterday's schedule is missing too: queue it once and start a chain
                            // if none is running; the row shows a placeholder until the redraw
                            // after the fetch.
                            if(!needEpgEnameList.contains(channelInfoBean.ename+'@'+yestoday)) {
                                needEpgEnameList.add(channelInfoBean.ename+'@'+yestoday);
                                Log.i("insertEpgCache","insertEpgCache====>"+"加入"+channelInfoBean.ename+"@" +yestoday);
                                if(!isLoadingEpg)
                                    insertEpgCache();
                            }
                            holder.yugao.setText("加载中...");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                holder.yugao.setText("获取中...");
                // No schedule for today yet: queue today's key unless it is already pending.
                if(!needEpgEnameList.contains(channelInfoBean.ename+'@'+today)) {
                    needEpgEnameList.add(channelInfoBean.ename+'@'+today);
                    Log.i("insertEpgCache","insertEpgCache====>"+"加入"+channelInfoBean.ename+"@" +today);
                    if(!isLoadingEpg)
                        insertEpgCache();
                }

            }
        }else if(channelInfoBean.path.startsWith("gdtNativeAD")){  //广告
            // Shows the path without its prefix, e.g. "gdtNativeAD#abc" gives "abc".
            holder.yugao.setText(channelInfoBean.path.replace("gdtNativeAD#",""));
        }else{
            holder.yugao.setText("暂无");

        }

        // The row whose name equals curName is drawn in blue; every other row has its colours
        // reset, which recycled rows need.
        if(channelInfoBean.name.equals(curName)){
            holder.name.setTextColor(0xff3790ec);
            holder.yugao.setTextColor(0xff3790ec);

        }else{
            holder.name.setTextColor(0xFF000000);
            holder.yugao.setTextColor(0xff909090);
        }

        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name,yugao;
    }

    /**
     * Starts a fetch chain if none is running, then redraws all rows, which queues any schedules
     * still missing.
     */
    public void updateDatas() {
            if(!isLoadingEpg) {
                //加载Epg
                insertEpgCache();
            }
        notifyDataSetChanged();
    }

    /**
     * Runs one step of the fetch chain: with an empty queue it ends the chain, otherwise it
     * fetches the head key on the executor and the request callbacks continue the chain on the
     * main thread.
     */
    public void insertEpgCache() {
        if (needEpgEnameList.isEmpty()) {
            isLoadingEpg = false;
        } else {
            isLoadingEpg = true;
            executorService.submit(() -> {
                try {
                    String enameAndDate=needEpgEnameList.get(0);
                    String[] split = enameAndDate.split("@");
                    final String epgEname = split[0];
                    final String day = split[1];
                    String time = Utils.getNwTime();
                    String today = Utils.TimetoDate(time);
                    // Bounds of today, divided by 1000 to compare with the time value.
                    long todayStartTime = Utils.DatetoTime(today+" 00:00:00")/1000;
                    long todayEndTime = Utils.DatetoTime(today+" 23:59:59")/1000;
                    long todayEightTime = Utils.DatetoTime(today+" 08:00:00")/1000;
                    long curTime = Long.parseLong(time);
                    // Seconds left until 23:59:59 today, e.g. 14399 at 20:00:00; the cache
                    // lifetime for schedules not covered by the two cases below.
                    int todayLeftTime = (int) (todayEndTime - Long.parseLong(time));
                    // Noon of the requested day, so comparing it with todayStartTime tells a past
                    // day from today or later.
                    long epgTime = Utils.DatetoTime(day+" 12:00:00")/1000;
                    // The context must be an Activity; otherwise the cast throws and the catch
                    // below schedules this step again.
                    Activity mActivity = (Activity) mContext;
                    String url = NetConstant.GET_EPG + epgEname + "&day=" + day;
                    HttpsRequest.getRequest(mActivity, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String s = responseInfo.result;
                            // Past days are kept 7 days (604800 s); today's schedule fetched
                            // before 08:00 is kept 2 hours (7200 s); anything else is kept until
                            // the end of today.
                            if (epgTime < todayStartTime) {
                                //缓存7天
                                mCache.put(day + "_" + epgEname, s, 7 * 24 * 3600);
                            } else if (curTime < todayEightTime && day.equals(today)) {
                                //缓存2小时
                                mCache.put(day + "_" + epgEname, s, 2 * 3600);
                            } else {
                                mCache.put(day + "_" + epgEname, s, todayLeftTime);
                            }
                            // Redraw first so rows read the new schedule, then drop the finished
                            // key and fetch the next.
                            mainHandler.post(()->{
                                    notifyDataSetChanged();
                                needEpgEnameList.remove(0);
                                insertEpgCache();
                            });
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            mainHandler.post(()->{
                                    // A failed key is dropped without caching, so a later getView
                                    // can queue it again.
                                    needEpgEnameList.remove(0);
                                    insertEpgCache();
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The head key stays in place, so the step runs again with the same key.
                    mainHandler.post(() -> insertEpgCache());
                }

            });
        }
    }
}
