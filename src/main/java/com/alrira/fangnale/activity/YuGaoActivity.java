/*
 * Shows a channel's program schedule for a row of days, the channel given by the "ename" and
 * "name" intent extras. initData must run before addChildView and getNetData, because both index
 * days with curViewPagePosition. addChildView builds one tab per day in the horizontal scroll
 * view, highlights the selected tab and centres it; tapping a tab changes curViewPagePosition and
 * reloads. getNetData refills programBeans from ACache or from the network and records in
 * onAirIndex the first program airing now. Tapping a program only shows a toast saying whether it
 * is upcoming, airing or over.
 */
package com.alrira.fangnale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.adapter.YuGaoListAdapter;
import com.alrira.fangnale.bean.DayBean;
import com.alrira.fangnale.bean.ProgramBean;
import com.alrira.fangnale.db.ACache;
import com.alrira.fangnale.net.HttpsRequest;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.Utils;
import com.alrira.fangnale.utils.WeekDayUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuGaoActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private LinearLayout ll_container;
	private ListView listView;
	private HorizontalScrollView hsv;
	List<DayBean> days;
	/**
	 * Index of the selected day, used both into days and into the children of ll_container;
	 * static, and reset to today's index in every onCreate.
	 */
	public static int curViewPagePosition;
	private List<ProgramBean> programBeans;
	private YuGaoListAdapter mYuGaoListAdapter;
	/**
	 * -1 means no airing program has been found. It is set only while still -1 and reset only in
	 * initData, so the first match found since onCreate is kept even after another day is chosen.
	 */
	public static int onAirIndex = -1;
	private String name;
	private String ename;
	private String newEname;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView because it only reads intent extras and day data and touches
		// no views.
		initData();
		setContentView(R.layout.activtity_yugao);
		initView();
		// getNetData clears and refills this same list object and then notifies the adapter, so
		// the list field is never replaced.
		programBeans = new ArrayList<ProgramBean>();
		listView = findViewById(R.id.listview_player);
		mYuGaoListAdapter = new YuGaoListAdapter(programBeans);
		listView.setAdapter(mYuGaoListAdapter);

		listView.setOnItemClickListener(this);
		// Needs ll_container and hsv from initView, and days and curViewPagePosition from
		// initData.
		addChildView();
		setData();
		TextView tv = findViewById(R.id.top_name);
		tv.setText(name);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	private void initData(){
		days = WeekDayUtil.getDayList();
		curViewPagePosition = WeekDayUtil.getDayIndex();// 今天的索引
		onAirIndex = -1;	
		
		Intent intent = getIntent();
		ename = intent.getStringExtra("ename");
		name  = intent.getStringExtra("name");
	}
	private void initView(){
		ll_container = (LinearLayout) findViewById(R.id.ll_container_player);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv_player);
	}
	private void addChildView(){
		for (int i = 0; i < days.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.player_textview, null);
			final TextView tv = (TextView) view.findViewById(R.id.palyer_tv);
			tv.setText(days.get(i).day);
			if(i==curViewPagePosition){
				tv.setTextColor(getResources().getColor(R.color.palyer_text_lan));
				tv.setTextSize(15);
			}else {
				tv.setTextColor(getResources().getColor(R.color.palyer_text_hui));
				tv.setTextSize(15);
			}
			ll_container.addView(view);
			// A final copy of the loop index for the click listener to capture.
			final int p = i;

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old tab is greyed out before the index changes, because afterwards the
					// old index is no longer known.
					View view = ll_container.getChildAt(curViewPagePosition);
					final TextView tv = (TextView) view.findViewById(R.id.palyer_tv);
					tv.setTextColor(getResources().getColor(R.color.palyer_text_hui));
					tv.setTextSize(15);
					curViewPagePosition = p;
					getNetData();
					// Recentres the newly selected tab: l = left - (screenWidth - tabWidth) / 2.
					// Example: screen 1080, tab left 1200, tab width 200 gives l = 1200 - 440 =
					// 760, which puts the tab in the middle; the scroll view clamps offsets
					// outside its range.
					hsv.post(new Runnable() {
						@Override
						public void run() {
							View view = ll_container.getChildAt(curViewPagePosition);
							final TextView tv = (TextView) view.findViewById(R.id.palyer_tv);
							tv.setTextColor(getResources().getColor(R.color.palyer_text_lan));
							tv.setTextSize(15);
							int width = getResources().getDisplayMetrics().widthPixels;
							int left = view.getLeft();
							int l = left - (width - view.getWidth()) / 2;
							hsv.scrollTo(l, 0);
						}
					});
				}
			});
		}
		
		// Posted so that it runs after layout, when getLeft and getWidth of the tab return
		// measured values.
		hsv.post(new Runnable() {
			@Override
			public void run() {
				View view = ll_container.getChildAt(curViewPagePosition);
				final TextView tv = (TextView) view.findViewById(R.id.palyer_tv);
				tv.setTextColor(getResources().getColor(R.color.palyer_text_lan));
				tv.setTextSize(15);
				int width = getResources().getDisplayMetrics().widthPixels;
				int left = view.getLeft();
				int l = left - (width - view.getWidth()) / 2;
				hsv.scrollTo(l, 0);
			}
		});
	}
	
	private void setData(){
		getNetData();
	}
	
	private void getNetData() {
		newEname = ename;
		String key ;
		mCache = ACache.get(this);
		// The cache key joins the day's yearDay and the channel, e.g. yearDay + "_" + ename, so
		// each channel-day pair is cached separately.
		key = days.get(curViewPagePosition).yearDay + "_" +newEname;
		String jsonString = mCache.getAsString(key);
		// A cached non-empty schedule is parsed without any network request; an empty string
		// counts as a miss.
		if(jsonString != null && !jsonString.isEmpty()){
			programBeans.clear();
			try {
				JSONArray jsonarr = new JSONArray(jsonString);
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					String t = jsonobj.optString("t");
					long st = jsonobj.optLong("st");
					long et = jsonobj.optLong("et");
					String path = jsonobj.optString("path");
					long nowTime = Long.parseLong(Utils.getNwTime());
					ProgramBean bean = new ProgramBean(t, st, et, path);
					if(onAirIndex == -1){
						// Strict comparisons: a program whose start or end equals the current time
						// does not count as airing.
						if(st < nowTime && et > nowTime){
							onAirIndex = i;
						}
					}
					programBeans.add(bean);
				}
				mYuGaoListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// The request carries the channel and the day as query parameters appended to
			// NetConstant.GET_EPG.
			String url = NetConstant.GET_EPG + newEname+ "&day=" + days.get(curViewPagePosition).yearDay;
			// The day the request is for; the user may select another before it answers.
			final int position = curViewPagePosition;
			HttpsRequest.getRequest(this, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failure for a day that is no longer selected is ignored; for the current
					// day the list is emptied and a toast is shown.
					if (position == curViewPagePosition) {
						programBeans.clear();
						mYuGaoListAdapter.notifyDataSetChanged();
						Toast.makeText(YuGaoActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					try {
						String json = result.result;
						String timetoday = Utils.getNwTime();
						String day = Utils.TimetoDate(timetoday);
						long time0 = Utils.DatetoTime(day + " 00:00:00");
						String curday = days.get(position).yearDay+" 12:00:00";
						long time = Utils.DatetoTime(curday);
						//当前天的时间小于今天0时，设置缓存7天（60*60*24*7=604800秒），否则设置缓存2小时
						if(time < time0){
							// The response is cached even when the user has already switched days,
							// so coming back to that day later hits the cache.
							mCache.put(days.get(position).yearDay + "_" +newEname, json,604800);
						}else {
							mCache.put(days.get(position).yearDay+"_"+newEname, json,2*60*60);
						}
						// Another day is shown now: its list stays.
						if (position != curViewPagePosition)
							return;

						// Parsing matches the cache branch above, so both sources fill
						// programBeans and onAirIndex the same way.
						programBeans.clear();
						JSONArray jsonarr = new JSONArray(json);
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonobj = jsonarr.getJSONObject(i);
							String t = jsonobj.optString("t");
							long st = jsonobj.optLong("st");
							long et = jsonobj.optLong("et");
							String path = jsonobj.optString("path");
							long nowTime = Long.parseLong(Utils.getNwTime());
							ProgramBean bean = new ProgramBean(t, st, et, path);
							if(onAirIndex == -1){
								if(st < nowTime && et > nowTime){
									onAirIndex = i;
								}
							}
							programBeans.add(bean);
						}
						mYuGaoListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
							long id) {
		// Chooses a toast by comparing the program's start and end with the current time. When the
		// start equals the current time, neither of the first two tests holds and the "already
		// over" message is shown.
		ProgramBean programBean = programBeans.get(position);
		long tvTime = Long.parseLong(Utils.getNwTime());
		if (programBean.st > tvTime) {
			Toast.makeText(YuGaoActivity.this, "该节目尚未开始！", Toast.LENGTH_SHORT).show();
		}else if (programBean.st < tvTime && programBean.et > tvTime) {
			Toast.makeText(YuGaoActivity.this, "该节目正在直播中，赶快打开电视观看吧！", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(YuGaoActivity.this, "该节目已经播完！", Toast.LENGTH_SHORT).show();
		}

	}

}
