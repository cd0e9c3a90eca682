/*
 * Binds channels to compact rows showing the name and the programme playing now, and highlights
 * the row whose name equals curName. Guide data comes from ACache per day under the key day_ename.
 * Missing days are queued in needEpgEnameList as ename@day and fetched one after another by
 * insertEpgCache. insertEpgCache starts each request from a new thread, caches the result with a
 * lifetime based on the day and time, and posts notifyDataSetChanged to the UI thread so rows
 * redraw from the cache. isLoadingEpg keeps only one fetch chain running at a time.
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
import com.alrira.fangnale.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapterH extends BaseAdapter {
   /**
    * Name of the highlighted channel. It is public and compared with equals in getView, so a
    * change shows after the next redraw.
    */
   public String curName;
    Context mContext;
    List<ChannelInfoBean> channelInfoBeans;
    ACache mCache;
    /**
     * Queue of days to fetch as ename@day, one entry per channel and day. An ename containing "@"
     * would split wrongly in insertEpgCache.
     */
    final List<String> needEpgEnameList=new ArrayList<>();
    private boolean isLoadingEpg=false;

    public ChannelListAdapterH(Context context,  List<ChannelInfoBean> items,String curName) {

        this.mContext = context;
        this.channelInfoBeans=items;
        this.curName=curName;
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
        ChannelListAdapterH.ViewHolder holder;
        ChannelInfoBean info=channelInfoBeans.get(position);
        if (view== null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_list_h, null);

            holder = new ChannelListAdapterH.ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.channel_item_name1);
            holder.yugao = (TextView)view.findViewById(R.id.channel_item_yugao1);
            //将holder对象绑定在view上
            view.setTag(holder);
        }else {
            holder= (ChannelListAdapterH.ViewHolder) view.getTag();
        }
        holder.name.setText(info.name);
        // Rows whose path does not start with ikds have no guide and show 暂无.
        if(!info.path.startsWith("ikds")){
            holder.yugao.setText("暂无");
        }    else {
            mCache=ACache.get(mContext);
            String timeSplit=Utils.getNwTime();
            String day=Utils.TimetoDate(timeSplit);
            int yesterday= Integer.parseInt(timeSplit)-86400;
            String yDay=Utils.TimetoDate(""+yesterday);
            String dEpgStr=mCache.getAsString(day+"_"+info.ename);
            // With no data for today, the row shows 获取中... and queues today once. Either the chain
            // started here or the one already running fetches it.
            if(dEpgStr==null||dEpgStr.equals("")){//没有今天的数据，去加载今天的数据
                holder.yugao.setText("获取中...");
                if (!needEpgEnameList.contains(info.ename+"@"+day)) {
                    needEpgEnameList.add(info.ename+"@"+day);
                    Log.i("insertEpgCache","insertEpgCache====>加入"+info.ename+"@"+day);
                    if(!isLoadingEpg){
                        insertEpgCache();
                    }
                }
            }   else {
                try{
                    JSONArray epgAarray=new JSONArray(dEpgStr);
                    JSONObject object0= epgAarray.getJSONObject(0);
                    long timeStart0=object0.optLong("st");
                    //当前时间
                    long nowTime= Long.parseLong(Utils.getNwTime());
                    // The current programme is the first of today's entries with start < now <
                    // end. If now is before today's first start, yesterday's last entry is shown
                    // instead.
                    if(nowTime>=timeStart0){
                        //判断last item
                        for (int i = 0; i < epgAarray.length(); i++) {
                            JSONObject dayEpgsObject = epgAarray.getJSONObject(i);
                            String epgName = dayEpgsObject.optString("t");
                            long timeStart = dayEpgsObject.optLong("st");
                            long timeEnd = dayEpgsObject.optLong("et");
                            if(timeStart<nowTime&&timeEnd>nowTime){//这就是当前
                                holder.yugao.setText(epgName);
                                break;
                            }
                        }
                    }   else {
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
                            holder.yugao.setText("加载中...");
                        }    else {
                            JSONArray yDayEpgAarray=new JSONArray(yDayEpgStr);
                            // Yesterday's last entry is taken as still running because today's
                            // first has not started yet.
                            JSONObject yDayobject0= yDayEpgAarray.getJSONObject(yDayEpgAarray.length()-1);
                            String yDayEpgName0=yDayobject0.optString("t");
                            holder.yugao.setText(yDayEpgName0);

                        }

                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
        // Colours are set in both branches because rows are reused. The curName row is blue; other
        // rows have a white name and grey programme text.
        if(info.name.equals(curName)){
            holder.name.setTextColor(0xFF3790EC);
            holder.yugao.setTextColor(0xFF3790EC);
        }    else {
            holder.name.setTextColor(0xFFFFFFFF);
            holder.yugao.setTextColor(0xFF909090);
        }
        return view;
    }

    /**
     * Restarts fetching of any queued days if no chain is running, then redraws so rows read
     * whatever is cached now.
     */
    public void updateDatas() {
        if(!isLoadingEpg){
            insertEpgCache();
        }
        notifyDataSetChanged();
    }

    static class ViewHolder{
        TextView name;
        TextView yugao;
        ImageView icon;
        TextView id;

    }

    /**
     * Takes the queue head and runs its request from a new thread. Success or failure removes the
     * head and calls this method again, so entries go in order until the queue empties and
     * isLoadingEpg resets. The flag is set before the thread starts, so getView calls made
     * meanwhile only add to the queue.
     */
    public void insertEpgCache(){
        if(needEpgEnameList.size()<1){
            isLoadingEpg=false;
            return;
        }
        isLoadingEpg=true;
        new Thread(() -> {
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

        // Seconds left until 23:59:59 today, for example 14399 at 20:00:00. This is the lifetime
        // used below for today or later days fetched after 08:00.
        int todayLeftTime=(int)todayEndTime- Integer.parseInt(timeSplit);
        String dayPlus="12:00:00";
        //获取epg数据的当天12点时间戳
        final long epgTime=Utils.DatetoTime(day+" "+dayPlus)/1000;
        HttpsRequest.getRequest((Activity) mContext, NetConstant.GET_EPG+epgEname+"&day="+day, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content=responseInfo.result;
                // Cache lifetimes: a past day keeps 7 days (604800 s); today fetched before 08:00
                // keeps 7200 s; anything else, including tomorrow, keeps until the end of today.
                if(epgTime<todayStartTime){//小于今天零点，缓存7天
                    mCache.put(day+"_"+epgEname,content,86400*7);
                }else {
                    if(curTime<todayEightTime&&day.equals(today)){//今天时段（零点-8:00:00)
                        mCache.put(day+"_"+epgEname,content,7200);
                    } else {//今天时段（8:00:00-23:59:59)  明天
                        mCache.put(day+"_"+epgEname,content,todayLeftTime);
                    }
                }
                ((Activity) mContext).runOnUiThread(() -> notifyDataSetChanged());
                // The redraw is posted through runOnUiThread because adapter change notices belong
                // on the Activity's UI thread. The head is removed only after its data is cached,
                // so a row redrawn meanwhile does not queue it again.
                needEpgEnameList.remove(0);
                insertEpgCache();
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Dropping the failed entry keeps the chain moving. getView queues that day again
                // if a redrawn row still finds it missing.
                needEpgEnameList.remove(0);
                insertEpgCache();

            }
        });
        }).start();
    }
}
