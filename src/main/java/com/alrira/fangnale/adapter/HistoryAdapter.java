/*
 * Lists viewing-history entries, each of which may name several channels joined by commas. For
 * every row, getView looks up each channel in the local tvlist_table to fill in the name and icon.
 * For paths starting with "ikds", it reads today's programme guide from ACache to show the current
 * and next programme. When that guide is not cached, the channel is queued, and insertEpgCache
 * downloads the queue one channel at a time. After each success it stores the result and redraws
 * the list, so getView then finds the cache filled. Tapping a row opens the player or the preview
 * screen, and the delete control removes the entry from the list and the database.
 */
package com.alrira.fangnale.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.HistoryActivity;
import com.alrira.fangnale.activity.IjkGovPlayerActivity;
import com.alrira.fangnale.activity.YuGaoActivity;
import com.alrira.fangnale.bean.GkjlBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.db.DBHelper;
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

public class HistoryAdapter extends BaseAdapter {

    private final List<GkjlBean> gkjlBeans;
    private final HistoryActivity historyActivity;

    public HistoryAdapter(List<GkjlBean> gkjlBeans, HistoryActivity historyActivity) {
        this.gkjlBeans = gkjlBeans;
        this.historyActivity = historyActivity;
    }

    @Override
    public int getCount() {
        return gkjlBeans.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_child_item, null);


            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imgRubish = (RelativeLayout) convertView.findViewById(R.id.collection_rubish);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.collection_item);
            viewHolder.nameV = (TextView) convertView.findViewById(R.id.collection_name_tv);
            viewHolder.nowPlayTimeV = (TextView) convertView.findViewById(R.id.collection_nowplaytime);
            viewHolder.nowPlayContentV = (TextView) convertView.findViewById(R.id.collection_nowplaycontent);
            viewHolder.nextPlayTimeV = (TextView) convertView.findViewById(R.id.collection_nextplaytime);
            viewHolder.nextPlayContentV = (TextView) convertView.findViewById(R.id.collection_nextplaycontent);
            viewHolder.colection_rl = convertView.findViewById(R.id.colection_rl);

            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        GkjlBean gkjlBean = gkjlBeans.get(position);

        // With "a,b", both channels are queried in order, and later matches overwrite name and
        // icon, so the last matching row wins.
        String[] enames = gkjlBean.ename.split(",");

        // A database helper is opened here and closed at the end of every getView call.
        DBHelper dbHelper = new DBHelper(historyActivity);
        SQLiteDatabase dataBase = dbHelper.getReadableDatabase();


        // Cleared per row, so a recycled row shows no other channel's programme where no entry
        // is cached or matches now.
        viewHolder.nowPlayTimeV.setText("");
        viewHolder.nowPlayContentV.setText("");
        viewHolder.nextPlayTimeV.setText("");
        viewHolder.nextPlayContentV.setText("");
        for (String ename : enames) {
            Cursor cursor = dataBase.rawQuery("SELECT * FROM tvlist_table WHERE ename=?", new String[]{ename});
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                String path = cursor.getString(cursor.getColumnIndex("path"));

                viewHolder.nameV.setText(name);

                GlideUtils.loadImage(historyActivity, icon, viewHolder.img, null);

                // Only "ikds" paths get programme-guide text; any other path clears the now and
                // next fields.
                if(path.startsWith("ikds")) {

                    // Sets mCache, which the success callback in insertEpgCache writes to; getView
                    // reaches insertEpgCache only after this assignment.
                    mCache = ACache.get(historyActivity);

                    // today is a field shared with insertEpgCache, so the key read here,
                    // "date_ename", matches the key written there.
                    today = Utils.TimetoDate(Utils.getNwTime());
                    // The key format must match the one written in insertEpgCache.
                    String epghistroy = mCache.getAsString(today + "_" + ename);
                    if (null != epghistroy && !epghistroy.equals("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(epghistroy);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String title = jsonObject.optString("t");
                                long timeStart = jsonObject.optLong("st");
                                long timeEnd = jsonObject.optLong("et");
                                long nowtime = Long.parseLong(Utils.getNwTime());

                                // Strict bounds: an entry starting or ending exactly now is not
                                // shown. If no entry covers now, the row keeps the now/next text
                                // set above for it.
                                if (timeStart < nowtime && timeEnd > nowtime) {
                                    //正在播放
                                    viewHolder.nowPlayTimeV.setText(TimeUtils.getHourMin(timeStart));
                                    viewHolder.nowPlayContentV.setText(title);

                                    // The next programme is taken as the following array entry, so
                                    // the cached array is read in its stored order. For the last
                                    // entry, the next fields stay empty.
                                    int next = i + 1;
                                    if(next <jsonArray.length()) {
                                        long timeStart2 = jsonArray.getJSONObject(next).optLong("st");
                                        String title2 = jsonArray.getJSONObject(next).optString("t");
                                        viewHolder.nextPlayTimeV.setText(TimeUtils.getHourMin(timeStart2));
                                        viewHolder.nextPlayContentV.setText(title2);
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            // On a malformed cache string, the now and next fields keep whatever
                            // was set before the failure.
                            e.printStackTrace();
                        }

                    } else {
                        // A channel is queued only once while its download is pending. After the
                        // download ends it leaves the queue, so a later cache miss can queue it
                        // again.
                        if(!needEpgEnameList.contains(ename)){

                            needEpgEnameList.add(ename);
                            Log.i("insertEpgCache", "insertEpgCache====>加入" + ename);

                            // A download chain already running reads index 0 on each step, so it
                            // also picks up names added here.
                            if(!isLoadingEpg){
                                insertEpgCache();
                            }
                        }
                    }
                }else{
                    viewHolder.nowPlayTimeV.setText("");
                    viewHolder.nowPlayContentV.setText("");
                    viewHolder.nextPlayTimeV.setText("");
                    viewHolder.nextPlayContentV.setText("");
                }
            }

            cursor.close();

        }
        dataBase.close();
        dbHelper.close();


        // The listener is replaced on each bind and captures this row's entry. The name is read
        // from the text view when tapped, not when bound.
        viewHolder.colection_rl.setOnClickListener(v -> {


                // A playStatus of "1" opens the player and any other value opens the preview
                // screen. Both get the full comma-joined ename.
                if(Utils.getStartBean(historyActivity).playStatus.equals("1")){
                    Intent intent = new Intent(historyActivity, IjkGovPlayerActivity.class);
                    intent.putExtra("ename",gkjlBean.ename);
                    intent.putExtra("name", viewHolder.nameV.getText());
                    historyActivity.startActivity(intent);
                }else{
                    Intent intent = new Intent(historyActivity, YuGaoActivity.class);
                    intent.putExtra("ename",gkjlBean.ename);
                    intent.putExtra("name", viewHolder.nameV.getText());
                    historyActivity.startActivity(intent);
                }



        });


        viewHolder.imgRubish.setOnClickListener(v -> {
            //删除单个节目单
            DBHelper dbHelper1 = new DBHelper(parent.getContext());
            // Removes by object equality, then deletes the record for this ename from the
            // database.
            gkjlBeans.remove(gkjlBean);

                dbHelper1.enameGKJL("delete",gkjlBean.ename);



            notifyDataSetChanged();

            // An empty list switches the screen to its no-content view.
            if(gkjlBeans.size() < 1){
                historyActivity.showNoContentView();
            }

        });
        return convertView;
    }



    class ViewHolder {
        View colection_rl;
        RelativeLayout imgRubish;
        ImageView img;

        TextView nameV;
        TextView nowPlayTimeV;
        TextView nowPlayContentV;
        TextView nextPlayTimeV;
        TextView nextPlayContentV;


    }

    private ACache mCache ;
    private String today ;

    private final List<String> needEpgEnameList = new ArrayList<>();
    /**
     * True while a download chain is running, which stops getView from starting a second one.
     */
    private boolean isLoadingEpg = false;

    /**
     * Works as a serial queue. With [x,y], it fetches x, caches the result, redraws, drops x and
     * then fetches y. With an empty queue it clears isLoadingEpg and stops. A failed fetch drops
     * the name without caching or redrawing.
     */
    public void insertEpgCache(){

        if(needEpgEnameList.size()<1){
            isLoadingEpg = false;
            return;
        }

        isLoadingEpg = true;

        final String  epgEname = needEpgEnameList.get(0);
        today = Utils.TimetoDate(Utils.getNwTime());
        // The request combines the channel ename with today's date from the network time.
        String epgUrl = NetConstant.GET_EPG+ epgEname + "&day=" + today;

        HttpsRequest.getRequest(historyActivity, epgUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                mCache.put(today + "_" + epgEname,result,60*60*24*7); //7天以后失效
                // The redraw makes getView see this channel as cached, so it is not queued again.
                // Names getView adds go to the end, so removing index 0 still drops this channel.
                notifyDataSetChanged();
                needEpgEnameList.remove(0);
                insertEpgCache();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                needEpgEnameList.remove(0);
                insertEpgCache();
            }
        });

    }

}
