/*
 * Binds province names to rows from item_prov_list_new that hold a container, a border view and a
 * label. The entry equal to curProv is marked by showing the border, changing the text color and
 * giving the container a white background. Every other entry hides the border and uses a grey
 * background. Changes to the public curProv field take effect only when rows are bound again.
 */
package com.alrira.fangnale.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrira.fangnale.R;

import java.util.List;

/**
 * 省份适配器
 */
public class ProvListAdapterNew extends BaseAdapter {
    protected static final String TAG = "ProvListAdapterV";
    /**
     * Final fixes only the reference; the caller can still change the list's contents, and
     * getCount reads its size on each call.
     */
    private final List<String> provBeans;

    /**
     * Compared with each entry using exact, case-sensitive equals; an empty string matches only
     * empty entries.
     */
    public String curProv = "";

    public ProvListAdapterNew(List<String> provBeans, String cur) {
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
        RelativeLayout itemV;
        TextView borderV, provV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String prov = provBeans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prov_list_new, null);
            holder = new ViewHolder();
            holder.itemV = convertView.findViewById(R.id.item);
            holder.borderV = convertView.findViewById(R.id.border);
            holder.provV = convertView.findViewById(R.id.item_prov);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.provV.setText(prov);

        // All three properties are set in both branches, since a recycled row otherwise keeps the
        // border, color and background of the entry it showed before.
        if (prov.equals(curProv)) {
            holder.borderV.setVisibility(View.VISIBLE);
            holder.provV.setTextColor(0xFF3790EC);
            holder.itemV.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            // GONE rather than INVISIBLE, so the hidden border takes no space in the row's layout.
            holder.borderV.setVisibility(View.GONE);
            holder.provV.setTextColor(0xFF000000);
            holder.itemV.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        return convertView;
    }

}
