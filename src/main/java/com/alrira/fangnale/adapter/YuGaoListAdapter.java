/*
 * Feeds a list of ProgramBean entries to a list view, one row per program, and labels each row by
 * comparing the program's start and end times with the current time from Utils.getNwTime. getView
 * inflates item_yugao_list only when no recycled row is offered, and stores the row's three
 * TextViews in a ViewHolder kept as the view's tag, so later calls only rebind text and colors.
 * The list given to the constructor is held by reference, so getCount follows its current size.
 */
package com.alrira.fangnale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.ProgramBean;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;

import java.util.List;

public class YuGaoListAdapter extends BaseAdapter{
	protected static final String TAG = "PalyerListAdpaer";
	List<ProgramBean> programbeans;
	public YuGaoListAdapter(List<ProgramBean> programbeans) {
		super();
		this.programbeans = programbeans;
	}
	@Override
	public int getCount() {
		return programbeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Each call rebinds the name, the status label, the three text colors and the start time,
	 * because a recycled row still shows whatever the previous program set.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramBean bean = programbeans.get(position);
		ViewHolder mHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yugao_list, null);
			mHolder = new ViewHolder();
			mHolder.timeV = (TextView)convertView.findViewById(R.id.item_player_time);
			mHolder.nameV = (TextView)convertView.findViewById(R.id.item_player_name);
			mHolder.staueV = (TextView)convertView.findViewById(R.id.item_player_path);
			convertView.setTag(mHolder);
		}
		// The current time is parsed as a decimal long and compared directly with st and et, so
		// all three must use the same unit.
		long currentTime = Long.parseLong(Utils.getNwTime());
		long st = bean.st;
		long et = bean.et;
		mHolder =(ViewHolder)convertView.getTag();
		mHolder.nameV.setText(bean.name);
		mHolder.nameV.setText(bean.name);
		// Comparisons are strict. With currentTime 100: st 50 and et 150 gives the live label; et
		// 90 gives the aired label and grey text; st 120 gives an empty label and grey text. A
		// currentTime exactly equal to st or et matches no branch.
		if(st<currentTime && et>currentTime){
			mHolder.staueV.setText("直播中");
			mHolder.timeV.setTextColor(0xFF1BC1F4);
			mHolder.nameV.setTextColor(0xFF1BC1F4);
			mHolder.staueV.setTextColor(0xFF1BC1F4);
		}else if(et<currentTime){
			mHolder.staueV.setText("已播出");
			mHolder.timeV.setTextColor(0xFF909090);
			mHolder.nameV.setTextColor(0xFF909090);
			mHolder.staueV.setTextColor(0xFF909090);
		}else if(st>currentTime){
			mHolder.staueV.setText("");
			mHolder.timeV.setTextColor(0xFF909090);
			mHolder.nameV.setTextColor(0xFF909090);
			mHolder.staueV.setTextColor(0xFF909090);
		}
		// The time column always shows the program's start time, formatted by
		// TimeUtils.getHourMin.
		mHolder.timeV.setText(TimeUtils.getHourMin(bean.st));
		return convertView;
	}
	/**
	 * Caches the row's TextViews so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder{
		TextView timeV;
		TextView nameV;
		TextView staueV;
	}

}
