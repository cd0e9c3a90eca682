package com.alrira.fangnale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.TypeBean;
import com.alrira.fangnale.utils.GlideUtils;

import java.util.List;

/**
 * 浏览器菜单格子（menu.json）：图标+名称。
 * 顺序即assets里json的顺序，调用方按位置处理点击。
 */
public class MenuGvAdapter extends BaseAdapter {

	private List<TypeBean> datas;

	public MenuGvAdapter(List<TypeBean> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public TypeBean getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gv_menu, parent, false);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.gv_menu_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.gv_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TypeBean bean = datas.get(position);
		holder.nameView.setText(bean.name);
		setIcon(holder.iconView, bean.icon);
		return convertView;
	}

	/**
	 * icon是应用里图片资源的名字（mipmap或drawable），或者是图片网址；没有图标时不显示。
	 */
	private void setIcon(ImageView iconView, String icon) {
		if (TextUtils.isEmpty(icon)) {
			iconView.setVisibility(View.GONE);
			return;
		}
		iconView.setVisibility(View.VISIBLE);
		Context context = iconView.getContext();
		if (icon.startsWith("http://") || icon.startsWith("https://")) {
			GlideUtils.loadImage(context, icon, iconView, null);
			return;
		}
		int resId = context.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
		if (resId == 0) {
			resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		}
		if (resId != 0) {
			iconView.setImageResource(resId);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}
}
