/*
 * Binds a list of province names to single-TextView rows from item_prov_list_h. Any entry equal to
 * curProv gets the highlight text color, and every other entry gets a second color. Because
 * curProv is public and only read during binding, changing it shows up only after the list is
 * redrawn, for example after notifyDataSetChanged.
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
 * 省份适配器 横排
 */
public class ProvListAdapterH extends BaseAdapter {
    protected static final String TAG = "ProvListAdapterH";
    private List<String> provBeans;
    /**
     * The province to highlight; it is compared with each entry using exact, case-sensitive
     * equals.
     */
    public String curProv = "";

    public ProvListAdapterH(List<String> provBeans, String cur) {
        this.provBeans = provBeans;
        curProv = cur;
    }

    @Override
    public int getCount() {
        return provBeans.size();
    }

    @Override
    public String getItem(int position) {
        return provBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView provV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String prov = provBeans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prov_list_h, null);
            holder = new ViewHolder();
            holder.provV = convertView.findViewById(R.id.item_prov1);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the TextView cached in the tag, so only the text and color
            // change.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.provV.setText(prov);

        // Both branches set the color because a recycled row keeps the color of its previous
        // entry. Duplicate entries equal to curProv are all highlighted.
        if (prov.equals(curProv)) {
            holder.provV.setTextColor(0xFF3790EC);
        } else {
            holder.provV.setTextColor(0xFF918E89);
        }
        return convertView;
    }

}
