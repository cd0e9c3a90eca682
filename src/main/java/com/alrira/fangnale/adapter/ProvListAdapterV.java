/*
 * Binds province names to single-TextView rows from item_prov_list_v, coloring any entry equal to
 * curProv with a highlight and every other entry black. curProv is a public field read only during
 * getView, so after changing it the caller must trigger a redraw to see the new highlight.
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
 * 省份适配器 竖排
 */
public class ProvListAdapterV extends BaseAdapter {
    protected static final String TAG = "ProvListAdapterV";
    private List<String> provBeans;
    /**
     * Matched against each entry with exact, case-sensitive equals; entries that are equal
     * duplicates are all highlighted.
     */
    public String curProv = "";

    public ProvListAdapterV(List<String> provBeans, String cur) {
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

    /**
     * A non-static inner class, so each holder also keeps a reference to the adapter instance that
     * created it.
     */
    class ViewHolder {
        TextView provV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String prov = provBeans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prov_list_v, null);
            holder = new ViewHolder();
            holder.provV = convertView.findViewById(R.id.item_prov);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.provV.setText(prov);

        // Both branches set the color so a recycled row never keeps the highlight of the entry it
        // showed before.
        if (prov.equals(curProv)) {
            holder.provV.setTextColor(0xFF3790EC);
        } else {
            holder.provV.setTextColor(0xFF000000);
        }
        return convertView;
    }

}
