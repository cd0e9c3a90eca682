package com.alrira.fangnale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;

import java.util.List;

/**
 * 省份（或热搜词）的文字格子。
 */
public class ProvGvAdapter extends BaseAdapter {

	private List<String> datas;

	public ProvGvAdapter(List<String> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gv_prov, parent, false);
			holder = new ViewHolder();
			holder.provView = (TextView) convertView.findViewById(R.id.gv_prov_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.provView.setText(datas.get(position));
		return convertView;
	}

	private static class ViewHolder {
		TextView provView;
	}
}
