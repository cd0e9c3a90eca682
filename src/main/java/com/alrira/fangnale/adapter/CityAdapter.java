/*
 * Feeds a grid of strings, one text cell per entry, and keeps each cell's TextView in a ViewHolder
 * tag so findViewById runs only when a cell is first inflated.
 */
package com.alrira.fangnale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;

import java.util.List;

/**
 * 城市/类别名称的格子，每个字符串一格（与GridViewAdapter同一个格子布局）。
 */
public class CityAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later edits show only after the grid is
	 * redrawn; it must not be null, since getCount calls size() on it.
	 */
	private List<String> datas;

	public CityAdapter(List<String> datas) {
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
		// Ids are the positions, so an id points at a different string once the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null only for a new cell; a recycled cell already carries its holder as
		// the tag, and only the text needs rebinding.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.textcity, parent, false);
			holder = new ViewHolder();
			holder.cityView = (TextView) convertView.findViewById(R.id.item_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cityView.setText(datas.get(position));
		return convertView;
	}

	private static class ViewHolder {
		TextView cityView;
	}
}
