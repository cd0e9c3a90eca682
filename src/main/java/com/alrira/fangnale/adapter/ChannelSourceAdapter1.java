/*
 * Lists play sources as rows with a 1-based number and a source name, highlighting the row at
 * mCurrentIndex. Each time a row is drawn, the stored "isHaveDsdq" flag decides whether the row's
 * icon is shown. A click on a shown icon goes to this adapter and is handed on to the Callback
 * given at construction, with the row's position in the icon's tag.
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
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * Adapter for the list of play sources.
 */
public class ChannelSourceAdapter1 extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Receives every icon click; it must not be null, as onClick calls it without a check.
	 */
	private final Callback mCallback;
	private Context mContext;

	public interface Callback {
		void click(View v);
	}

	private LayoutInflater mLayoutInflater;
	private List<String> infos;

	private List<String> sourceNames;

	private class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView sendDsdq;
	}

	/**
	 * Position drawn in the highlight colour; other rows use grey.
	 */
	public int mCurrentIndex = 0;

	public ChannelSourceAdapter1(Context context, List<String> infos,
			List<String> sourceNames, Callback mCallback) {
		this.infos = infos;
		this.sourceNames = sourceNames;
		mLayoutInflater = LayoutInflater.from(context);
		this.mCallback = mCallback;
		this.mContext=context;
	}

	@Override
	public int getCount() {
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
					R.layout.channel_source_list_item1, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView
					.findViewById(R.id.channel_name);
			holder.text2 = (TextView) convertView
					.findViewById(R.id.source_name);
			holder.sendDsdq = (ImageView) convertView.findViewById(R.id.ic_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text1.setText(Integer.toString(position + 1));
		holder.text2.setText(sourceNames.get(position));

		// Read on every getView, with false when the value is absent, so a change to the flag
		// shows the next time rows are drawn.
		if ((boolean) SharedPreferencesUtils.getParam(mContext, "isHaveDsdq",
				false)) {
			holder.sendDsdq.setVisibility(View.VISIBLE);
			holder.sendDsdq.setOnClickListener(this);
			// The tag is reset on each bind, so a recycled icon reports its current row's
			// position, e.g. 2 for the third row.
			holder.sendDsdq.setTag(position);
		} else
			holder.sendDsdq.setVisibility(View.GONE);

		if (mCurrentIndex == position) {
			holder.text1.setTextColor(0xff3790ec);
			holder.text2.setTextColor(0xff3790ec);
		} else {
			holder.text1.setTextColor(0xff918e89);
			holder.text2.setTextColor(0xff918e89);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked icon itself; the callback reads the row position from its tag.
		mCallback.click(v);
	}

}
