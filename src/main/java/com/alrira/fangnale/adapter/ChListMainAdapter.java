/*
 * Shows channels with an image and, for channels whose path starts with "ikds", the programme
 * playing now and the next one, read from per-day guide data in ACache. getView looks up each
 * needed day under the key day_ename. When a day is missing, it queues "ename@day" in
 * needEpgEnameList and starts insertEpgCache. insertEpgCache fetches the queue head over HTTP,
 * caches it with a lifetime chosen from the day and time, redraws the list, removes the head and
 * calls itself again. isLoadingEpg keeps only one fetch chain running, and each redraw re-reads
 * the cache.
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
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道列表的Adapter
 *
 */
public class ChListMainAdapter extends BaseAdapter{
    /**
     * Must be an Activity, because insertEpgCache casts it for the request call.
     */
    private final Context mContext;
    private final List<ChannelInfoBean> channelInfoBeans;
    /**
     * Queue of guide days still to fetch, each as ename@day. insertEpgCache splits on "@", so an
     * ename containing "@" would split wrongly. The contains checks keep one entry per channel and
     * day.
     */
    private final List<String> needEpgEnameList=new ArrayList<>();
    /**
     * Assigned in getView before anything is queued, so the request callbacks always find it set.
     */
    private ACache mCache;
    /**
     * True while a fetch chain runs; it goes back to false only when insertEpgCache finds the
     * queue empty.
     */
    private boolean isLoadingEpg=false;

    public ChListMainAdapter(Context context, List<ChannelInfoBean> channelInfoBeans) {

        this.mContext = context;
        this.channelInfoBeans=channelInfoBeans;
    }
    @Override
    public int getCount() {
        return channelInfoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        ViewHolder holder;

        ChannelInfoBean info=channelInfoBeans.get(position);
        if (convertView == null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_new, null);
            //new出来一个存放每一个Item子控件对象的ViewHolder
            holder = new ViewHolder();

            holder.shotV = (ImageView) view.findViewById(R.id.channel_shot);
            holder.iconV = (ImageView) view.findViewById(R.id.channel_icon);
            holder.nameV = (TextView) view.findViewById(R.id.channel_name);
            holder.nowPlayTimeV = (TextView) view.findViewById(R.id.nowplay_time);
            holder.nowPlayContentV = (TextView) view.findViewById(R.id.nowplay_content);
            holder.nextPlayTimeV = (TextView) view.findViewById(R.id.nextplay_time);
            holder.nextPlayContentV = (TextView) view.findViewById(R.id.nextplay_content);
            //将holder对象绑定在view上
            view.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        String icon = info.icon;
        // Icons without that substring are treated as changing snapshots. The link gets t =
        // current seconds / 60, so the URL changes once a minute. For example, 600 and 659 both
        // give t=10, and 660 gives t=11. Other icons load unchanged into the icon view.
        if(!icon.contains("91kds")){
            //添加时间戳
            //每分钟过期
            int nwTime = Integer.parseInt(Utils.getNwTime())/60;
            String link =icon+"?t="+nwTime;
            GlideUtils.loadImage(mContext,link, holder.shotV,null);
            // Only one of the two image views is visible per row. Both visibilities are set in
            // each branch because rows are reused.
            holder.iconV.setVisibility(View.GONE);
            holder.shotV.setVisibility(View.VISIBLE);
        }else {
            GlideUtils.loadImage(mContext,icon, holder.iconV,null);
            holder.iconV.setVisibility(View.VISIBLE);
            holder.shotV.setVisibility(View.GONE);
        }
        holder.nameV.setText(info.name);
        // Channels outside the ikds path have no guide, so all four texts are blanked.
        if(!info.path.startsWith("ikds")){
            holder.nowPlayTimeV.setText("");
            holder.nowPlayContentV.setText("");
            holder.nextPlayTimeV.setText("");
            holder.nextPlayContentV.setText("");
        }    else {
            // Cleared first, so a recycled row shows no other channel's programme where no cached
            // entry matches or the cache cannot be read.
            holder.nowPlayTimeV.setText("");
            holder.nowPlayContentV.setText("");
            holder.nextPlayTimeV.setText("");
            holder.nextPlayContentV.setText("");
            mCache=ACache.get(mContext);
            String timeSplit=Utils.getNwTime();
            String day=Utils.TimetoDate(timeSplit);
            // Yesterday and tomorrow are found by shifting the current seconds by 86400 before
            // turning them into a date string. For example, 200000 gives 113600 and 286400.
            int yesterday= Integer.parseInt(timeSplit)-86400;
            String yDay=Utils.TimetoDate(""+yesterday);
            int tomorrow= Integer.parseInt(timeSplit)+86400;
            String tDay=Utils.TimetoDate(""+tomorrow);
            // The key has the form day_ename, the same form insertEpgCache uses when it stores a
            // fetched day.
            String dEpgStr=mCache.getAsString(day+"_"+info.ename);
            if(dEpgStr==null||dEpgStr.equals("")){//没有今天的数据，去加载今天的数据
                // Each channel and day is queued at most once. A fetch starts only when no chain
                // is running; otherwise the running chain reaches this entry later.
                if (!needEpgEnameList.contains(info.ename+"@"+day)) {
                    needEpgEnameList.add(info.ename+"@"+day);
                    Log.i("insertEpgCache","insertEpgCache====>加入"+info.ename+"@"+day);
                    if(!isLoadingEpg){
                        insertEpgCache();
                    }
                }
            }    else {
                try{
                    JSONArray epgAarray=new JSONArray(dEpgStr);
                    JSONObject object0= epgAarray.getJSONObject(0);
                    long timeStart0=object0.optLong("st");
                    String epgName0=object0.optString("t");
                    //当前时间
                    long nowTime= Long.parseLong(Utils.getNwTime());
                    // Entries are taken in start order. If now is before today's first start, the
                    // current programme comes from yesterday's data; otherwise it is searched for
                    // in today's list.
                    if(nowTime>=timeStart0){
                        //判断last item
                        for (int i = 0; i < epgAarray.length(); i++) {
                            JSONObject dayEpgsObject = epgAarray.getJSONObject(i);
                            String epgName = dayEpgsObject.optString("t");
                            long timeStart = dayEpgsObject.optLong("st");
                            long timeEnd = dayEpgsObject.optLong("et");
                            // Both comparisons are strict; if no entry matches, the texts stay
                            // empty.
                            if(timeStart<nowTime&&timeEnd>nowTime){//这就是当前
                                holder.nowPlayTimeV.setText(TimeUtils.getHourMin(timeStart));
                                holder.nowPlayContentV.setText(epgName);
                                // The next programme is the following entry of the same day. For
                                // the last entry of the day, it is the first entry of tomorrow's
                                // data.
                                if(i+1<epgAarray.length()){
                                    JSONObject nextEpg = epgAarray.getJSONObject(i+1);
                                    long nextStart=nextEpg.optLong("st");
                                    String nextEname=nextEpg.optString("t");
                                    holder.nextPlayTimeV.setText(TimeUtils.getHourMin(nextStart));
                                    holder.nextPlayContentV.setText(nextEname);
                                }else {
                                    //去mCache看tDay有没有
                                    String tDayStr=mCache.getAsString(tDay+"_"+info.ename);
                                    if(tDayStr==null||tDayStr.equals("")){//明天没有数据
                                        if (!needEpgEnameList.contains(info.ename+"@"+tDay)) {
                                            needEpgEnameList.add(info.ename+"@"+tDay);
                                            Log.i("insertEpgCache","insertEpgCache====>加入"+info.ename+"@"+tDay);
                                            if(!isLoadingEpg){
                                                insertEpgCache();
                                            }
                                        }
                                        // This placeholder stays until tomorrow's fetch stores its
                                        // data and notifyDataSetChanged redraws the row.
                                        holder.nextPlayTimeV.setText("加载中...");
                                        holder.nextPlayContentV.setText("加载中...");
                                    }   else {//明天有数据，取明天第一个
                                        JSONArray tdayEpgAarray=new JSONArray(tDayStr);
                                        JSONObject tobject0= tdayEpgAarray.getJSONObject(0);
                                        String epgNamet0=tobject0.optString("t");
                                        long tTimeStart0=tobject0.optLong("st");
                                        holder.nextPlayTimeV.setText(TimeUtils.getHourMin(tTimeStart0));
                                        holder.nextPlayContentV.setText(epgNamet0);
                                    }
                                }
                                break;
                            }
                        }
                    }else {
                        //当前时间小于第一个开始时间
                        //昨天的最后一个
                        String yDayEpgStr=mCache.getAsString(yDay+"_"+info.ename);
                        if(yDayEpgStr==null||yDayEpgStr.equals("")){//没有数据
                            if (!needEpgEnameList.contains(info.ename+"@"+yDay)) {
                                needEpgEnameList.add(info.ename+"@"+yDay);
                                Log.i("insertEpgCache","insertEpgCache====>加入"+info.ename+"@"+yDay);
                                if(!isLoadingEpg){
                                    insertEpgCache();
                                }
                            }
                            holder.nowPlayTimeV.setText("加载中...");
                            holder.nowPlayContentV.setText("加载中...");
                        }else {
                            JSONArray yDayEpgAarray=new JSONArray(yDayEpgStr);
                            // Yesterday's last entry is taken as still running because today's
                            // first has not started yet. Today's first entry becomes the next
                            // programme below.
                            JSONObject yDayobject0= yDayEpgAarray.getJSONObject(yDayEpgAarray.length()-1);
                            long yDayTimeStart0=yDayobject0.optLong("st");
                            String yDayEpgName0=yDayobject0.optString("t");
                            holder.nowPlayTimeV.setText(TimeUtils.getHourMin(yDayTimeStart0));
                            holder.nowPlayContentV.setText(yDayEpgName0);
                        }

                        holder.nextPlayTimeV.setText(TimeUtils.getHourMin(timeStart0));
                        holder.nextPlayContentV.setText(epgName0);
                    }

                }catch (JSONException e){
                    // On a parse error the row keeps the texts set before the error.
                    e.printStackTrace();
                }
            }


        }


        return view;
    }
    /**
     * Restarts fetching of any queued days if no chain is running, then redraws so rows read
     * whatever is cached now.
     */
    public void updateDatas(){
        if(!isLoadingEpg){
            insertEpgCache();
        }
        notifyDataSetChanged();
    }

    static class ViewHolder{
        TextView nameV;
        ImageView shotV;
        ImageView iconV;
        TextView nowPlayTimeV;
        TextView nowPlayContentV;
        TextView nextPlayTimeV;
        TextView nextPlayContentV;
    }

    /**
     * Fetches the guide for the queue head. Success and failure both remove that entry and call
     * this method again, so entries go one at a time in queue order until the list is empty and
     * isLoadingEpg resets. A failed day is not retried here, but getView queues it again when it
     * redraws a row that still lacks it.
     */
    public void insertEpgCache(){
        if(needEpgEnameList.size()<1){
            isLoadingEpg=false;
            return;
        }
        isLoadingEpg=true;

        String[] split = needEpgEnameList.get(0).split("@");
        String epgEname = split[0];
        String day = split[1];

        //获取当前时间
        String timeSplit=Utils.getNwTime();
        String today=Utils.TimetoDate(timeSplit);
        //今天零点时间戳
        final long todayStartTime=Utils.DatetoTime(today+" 00:00:00")/1000;
        //今天23:59:59时间戳
        long todayEndTime=Utils.DatetoTime(today+" 23:59:59")/1000;

        //今天8点时间戳
        final long todayEightTime=Utils.DatetoTime(today+" 08:00:00")/1000;
        //当前时间
        final long curTime = Long.parseLong(timeSplit);

        // Seconds left until 23:59:59 today, for example 14399 at 20:00:00. This is the cache
        // lifetime for today or later days fetched after 08:00.
        int todayLeftTime=(int)todayEndTime- Integer.parseInt(timeSplit);
        String dayPlus="12:00:00";
        //获取epg数据的当天12点时间戳
        final long epgTime=Utils.DatetoTime(day+" "+dayPlus)/1000;
        HttpsRequest.getRequest((Activity) mContext, NetConstant.GET_EPG+epgEname+"&day="+day, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content=responseInfo.result;
                // Cache lifetimes: a past day keeps 7 days (604800 s); today fetched before 08:00
                // keeps 2 hours; anything else, including tomorrow, keeps until the end of today.
                if(epgTime<todayStartTime){//小于今天零点，缓存7天
                    mCache.put(day+"_"+epgEname,content,86400*7);
                }else {
                    if(curTime<todayEightTime&&day.equals(today)){//今天时段（零点-8:00:00)
                        mCache.put(day+"_"+epgEname,content,7200);
                    } else {//今天时段（8:00:00-23:59:59)  明天
                        mCache.put(day+"_"+epgEname,content,todayLeftTime);
                    }
                }

                // Redraws before moving to the next entry, so rows waiting on this day read it
                // from the cache.
                notifyDataSetChanged();
                needEpgEnameList.remove(0);
                insertEpgCache();
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Dropping the failed entry keeps the chain moving; otherwise it would stop with
                // isLoadingEpg left true.
                needEpgEnameList.remove(0);
                insertEpgCache();

            }
        });
    }
}
