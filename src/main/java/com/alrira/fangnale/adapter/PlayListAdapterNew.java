/*
 * Shows a list of PlayBean names as one text row each, coloured main_color for an entry whose
 * isPlaying is set and white otherwise.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.PlayBean;

import java.util.List;

public class PlayListAdapterNew extends BaseAdapter {
    Context context; //   上下文视图
    /**
     * Held by reference; getItem returns its entries directly.
     */
    List<PlayBean> datas;

    public PlayListAdapterNew(List<PlayBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A holder is built only for freshly inflated rows; recycled rows already carry one in
        // their tag, so it is read back after this block in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.play_list_view, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.history_word = (TextView) convertView.findViewById(R.id.history_word);
            convertView.setTag(holder);
        }

        PlayBean bean = datas.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.history_word.setText(bean.name);
        // Both branches set a colour because a recycled row keeps the colour of the entry it
        // showed before.
        if (bean.isPlaying) {
            holder.history_word.setTextColor(context.getResources().getColor(R.color.main_color));
        }else{
            holder.history_word.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView history_word;
    }
}
