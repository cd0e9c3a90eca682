/*
 * Lists custom channel names with the item_def_channel_v layout, drawing the name that equals
 * curName in blue and every other name in black. Because curName is public and read on each bind,
 * a new value shows once the list redraws.
 */
package com.alrira.fangnale.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.DefChannelBean;

import java.util.List;

public class DefChListAdapterV extends BaseAdapter{
	private List<DefChannelBean> defChannelBeanList;
	public String curName;
	
	public DefChListAdapterV(List<DefChannelBean> defChannelBeanList, String curName){
		this.defChannelBeanList=defChannelBeanList;
		this.curName=curName;
	}
	@Override
	public int getCount() {
		return defChannelBeanList.size();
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
		DefChannelBean bean=defChannelBeanList.get(position);
		ViewHolder holder;
		if(convertView==null){
	        convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_def_channel_v, null);
	        holder=new ViewHolder();
		    holder.name=(TextView)convertView.findViewById(R.id.def_name);
		    convertView.setTag(holder);
		}
		holder=(ViewHolder)convertView.getTag();
		holder.name.setText(bean.name);
		// An empty curName highlights nothing, even a channel with an empty name; curName must not
		// be null, or equals throws.
		if(!curName.equals("") && bean.name.equals(curName)) {
			// Both branches set a colour, so a recycled row never keeps another row's highlight.
			holder.name.setTextColor(Color.parseColor("#3790EC"));
		}else {
			holder.name.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
	}
	
}
