/*
 * Fills list rows from LinkBean entries, each showing an icon, the title, the link and a formatted
 * time. Rows reuse an inflated item_link view and keep their four child views in a ViewHolder tag,
 * so the lookups run once per view.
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
import com.alrira.fangnale.bean.LinkBean;
import com.alrira.fangnale.utils.DateUtil;
import com.alrira.fangnale.utils.GlideUtils;

import java.util.List;

/**
 * 书签和历史记录：网站图标、标题、地址、时间（同LinkEditAdapter，没有勾选框）。
 */
public class LinkAdapter extends BaseAdapter {
    /**
     * Held by reference and must not be null; the caller's edits show only after
     * notifyDataSetChanged.
     */
    private List<LinkBean> datas;
    private final Context mContext;

    public LinkAdapter(Context context, List<LinkBean> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public LinkBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * bean.time must hold a decimal long, or Long.parseLong throws NumberFormatException while the
     * row is bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LinkBean bean = datas.get(position);

        // A null convertView means a new row; a recycled row brings its holder in the tag, and all
        // four fields are set again below so no value from the earlier item remains.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.item_link = (TextView) convertView.findViewById(R.id.item_link);
            viewHolder.item_date = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is whatever LinkEditAdapter.parseIcon returns for the link, loaded through
        // GlideUtils with this adapter's context.
        GlideUtils.loadImage(mContext, LinkEditAdapter.parseIcon(bean.link), viewHolder.item_icon, null);
        viewHolder.item_title.setText(bean.title);
        viewHolder.item_link.setText(bean.link);
        // time是Utils.getNwTime写入的秒数
        viewHolder.item_date.setText(DateUtil.getMdhm(Long.parseLong(bean.time)));

        return convertView;
    }

    private static class ViewHolder {
        ImageView item_icon;
        TextView item_title;
        TextView item_link;
        TextView item_date;
    }
}
