/*
 * Shows each play source as a row with its 1-based number and a source name, highlighting the row
 * at mCurrentIndex in blue and drawing the others in white.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;

import java.util.List;

/**
 * Adapter for the list of play sources.
 */
public class ChannelSourceAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private final List<String> infos;

	private List<String> sourceNames;
	private class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView hdView;
	}

    /**
     * Index of the highlighted row; a change shows only when rows are next drawn.
     */
    public int mCurrentIndex = 0;
	public ChannelSourceAdapter(Context context,
								List<String> infos, List<String> sourceNames
								) {
		this.infos = infos;
		this.sourceNames=sourceNames;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from infos, so sourceNames needs at least as many entries or getView
		// fails on the last rows.
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.channel_source_list_item, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView
					.findViewById(R.id.channel_name);
			holder.text2 = (TextView) convertView
					.findViewById(R.id.source_name);
            holder.hdView = (ImageView) convertView
                    .findViewById(R.id.hd_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are numbered from 1, e.g. position 0 shows "1".
		holder.text1.setText(Integer.toString(position + 1));
        holder.text2.setText(sourceNames.get(position));
        // Both colours are set in each branch because recycled rows would otherwise keep the
        // previous highlight.
        if (mCurrentIndex == position) {
            holder.text1.setTextColor(0xff3790ec);
            holder.text2.setTextColor(0xff3790ec);
        } else {
            holder.text1.setTextColor(0xffffffff);
            holder.text2.setTextColor(0xffffffff);
        }
		return convertView;
	}

}
