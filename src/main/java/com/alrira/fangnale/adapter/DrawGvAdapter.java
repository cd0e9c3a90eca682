/*
 * Shows a grid of images loaded with Glide from a list of URL strings, with one selected cell
 * drawn on a different background. setSelection only stores the index, so the grid changes only
 * after the caller triggers a redraw.
 */
package com.alrira.fangnale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.GlideUtils;

import java.util.List;

public class DrawGvAdapter extends BaseAdapter {
	
	private List<String> datas;
	private int selectedPosition = -1;// 标识选择的Item

	//传入数据
	public DrawGvAdapter(List<String> datas) {
		this.datas = datas;
	}

	//设置选中项
	public void setSelection(int position) {
		// Any value outside 0..size-1, such as the initial -1, leaves every cell unselected.
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draw_gv, null);
			holder = new ViewHolder();
			holder.draw_icon = (ImageView) convertView.findViewById(R.id.draw_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image tag holds the URL last loaded into it, so redrawing an unchanged cell skips
		// another Glide load, while a recycled cell with a different URL reloads.
		if (!datas.get(position).equals(holder.draw_icon.getTag()) && position < datas.size()) {
			GlideUtils.loadImage(MyApplication.getInstance(),datas.get(position),holder.draw_icon,null);
			holder.draw_icon.setTag(datas.get(position));
		}
		
        // Both branches set a background, so a recycled cell drops an old highlight.
        if (position == selectedPosition) {
            
        	holder.draw_icon.setBackgroundResource(R.drawable.corners_draw_item_bg2);
        }else {
        	holder.draw_icon.setBackgroundResource(R.drawable.corners_draw_item_bg1);
        }

		return convertView;
	}

	private class ViewHolder {
		ImageView draw_icon;
	}
}
