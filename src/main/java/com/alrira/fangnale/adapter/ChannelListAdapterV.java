/*
 * Binds channels to rows with an icon, a name and a second line; for "ikds" channels that line
 * shows the programme on air, read from a per-day schedule cached under "<day>_<ename>". Missing
 * schedules are queued as "ename@day" keys and fetched one at a time by insertEpgCache. Its
 * request callback caches the result, redraws the list, drops the key and calls insertEpgCache
 * again for the next one. Requests start on whichever thread calls insertEpgCache, and
 * isLoadingEpg keeps a second chain from starting while one runs.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapterV extends BaseAdapter {
    private Context mContext;
    private List<ChannelInfoBean> channelInfoBeans;
    public String curName;
    /**
     * Set only in getView for "ikds" rows, the only rows that queue fetches, so it is assigned
     * before a success callback writes to it.
     */
    private ACache mCache;
    /**
     * Pending "ename@day" keys, oldest first; the head is the key in flight, and getView checks
     * contains before adding so each key is queued once.
     */
    private final List<String> needEpgEnameList = new ArrayList<>();
    /**
     * Set while a fetch chain runs, cleared when insertEpgCache finds the queue empty.
     */
    private boolean isLoadingEpg = false;

    public ChannelListAdapterV(Context context, List<ChannelInfoBean> list, String name) {
        this.mContext = context;
        this.channelInfoBeans = list;
        this.curName = name;
    }

    public ChannelListAdapterV(Context context, List<ChannelInfoBean> list) {
        this.mContext = context;
        this.channelInfoBeans = list;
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
                    R.layout.item_channel_list_v, null);
            holder = new ViewHolder();
            // 绑定组件
            holder.icon = (ImageView) view
                    .findViewById(R.id.channel_item_icon);
            holder.name = (TextView) view
                    .findViewById(R.id.channel_item_name);
            holder.yugao = (TextView) view.findViewById(R.id.channel_item_yugao);
            view.setTag(holder);
        }
        // Taken from the tag whether the row was just inflated or recycled.
        holder = (ViewHolder) view.getTag();

        GlideUtils.loadImage(mContext, channelInfoBean.icon, holder.icon, null);
        holder.name.setText(channelInfoBean.name);

        if (channelInfoBean.path.startsWith("ikds")) {
            mCache= ACache.get(mContext);
            String time = Utils.getNwTime();
            String today = Utils.TimetoDate(time);
            // Yesterday's date is the date 24*3600 before the current time value.
            String yestoday = Utils.TimetoDate((Integer.parseInt(time)-24*3600)+"");
            String s=mCache.getAsString(today+"_"+channelInfoBean.ename);
            if(s!=null&&!s.equals("")) {
                // Cleared first: where no programme matches, a recycled row shows no other one.
                holder.yugao.setText("");
                try {
                    JSONArray jsnarr = new JSONArray(s);
                    long start=jsnarr.getJSONObject(0).optLong("st");
                    long curTime=Long.parseLong(Utils.getNwTime());
                    // If now precedes the first entry's start, e.g. now 900 and st 1000, today's
                    // schedule has nothing on air yet, so the last entry of yesterday's schedule
                    // is shown.
                    if(curTime>=start) {
                        for(int m=0;m<jsnarr.length();m++){
                            JSONObject jsn=jsnarr.getJSONObject(m);
                            String name=jsn.optString("t");
                            long istart=jsn.optLong("st");
                            long iend=jsn.optLong("et");
                            // Both bounds are strict, so a time exactly at a start or end matches
                            // nothing and the row stays empty.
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
                            // Yesterday's schedule is missing: queue its key once and start a
                            // chain if none runs; the placeholder stays until the redraw after the
                            // fetch.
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
                // Today's schedule is missing: queue its key unless already pending.
                if(!needEpgEnameList.contains(channelInfoBean.ename+'@'+today)) {
                    needEpgEnameList.add(channelInfoBean.ename+'@'+today);
                    Log.i("insertEpgCache","insertEpgCache====>"+"加入"+channelInfoBean.ename+"@" +today);
                    if(!isLoadingEpg)
                        insertEpgCache();
                }

            }
        }else if(channelInfoBean.path.startsWith("gdtNativeAD")){  //广告
            // The text after "gdtNativeAD#" is shown, e.g. "gdtNativeAD#abc" shows "abc".
            holder.yugao.setText(channelInfoBean.path.replace("gdtNativeAD#",""));
        }else{
            holder.yugao.setText("暂无");

        }

        // Colours are set for both cases because recycled rows would otherwise keep the highlight
        // of another channel.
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
        TextView name, id,yugao;
    }

    /**
     * Starts fetching queued schedules if no chain runs, then redraws every row.
     */
    public void updateDatas() {
        if(!isLoadingEpg) {
            //加载Epg
            insertEpgCache();
        }
        notifyDataSetChanged();
    }

    /**
     * One step of the fetch chain: ends it when the queue is empty, otherwise requests the head
     * key and lets the callback move on to the next.
     */
    public void insertEpgCache() {
        if (needEpgEnameList.size() <1) {
            isLoadingEpg = false;
        } else {
            isLoadingEpg = true;
            String enameAndDate=needEpgEnameList.get(0);
            String[] split = enameAndDate.split("@");
            final String epgEname = split[0];
            final String day = split[1];
            String time = Utils.getNwTime();
            String today = Utils.TimetoDate(time);
            // Today's start, end and 08:00, divided by 1000 to compare with the time value.
            long todayStartTime = Utils.DatetoTime(today+" 00:00:00")/1000;
            long todayEndTime = Utils.DatetoTime(today+" 23:59:59")/1000;
            long todayEightTime = Utils.DatetoTime(today+" 08:00:00")/1000;
            long curTime = Long.parseLong(time);
            // Seconds from now to 23:59:59 today, e.g. 14399 at 20:00:00.
            int todayLeftTime = (int) todayEndTime - Integer.parseInt(time);
            // Noon of the requested day; below todayStartTime it marks a past day.
            long epgTime = Utils.DatetoTime(day+" 12:00:00")/1000;
            // The context must be an Activity for this cast to succeed.
            Activity mActivity = (Activity) mContext;
            String url = NetConstant.GET_EPG + epgEname + "&day=" + day;
            HttpsRequest.getRequest(mActivity, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String s = responseInfo.result;
                    // Past days are cached 7 days, today's schedule fetched before 08:00 for 2
                    // hours, anything else until the end of today.
                    if (epgTime < todayStartTime) {
                        //缓存7天
                        mCache.put(day + "_" + epgEname, s, 7 * 24 * 3600);
                    } else if (curTime < todayEightTime && day.equals(today)) {
                        //缓存2小时
                        mCache.put(day + "_" + epgEname, s, 2 * 3600);
                    } else {
                        mCache.put(day + "_" + epgEname, s, todayLeftTime);
                    }
                    // Redraw before moving on so rows pick up the schedule just cached.
                    notifyDataSetChanged();
                    needEpgEnameList.remove(0);
                    insertEpgCache();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The failed key is dropped uncached, so a later getView can queue it again.
                    needEpgEnameList.remove(0);
                    insertEpgCache();
                }
            });

        }
    }

}
