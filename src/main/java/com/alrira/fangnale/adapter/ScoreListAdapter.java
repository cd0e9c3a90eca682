/*
 * Shows ScoreBean records as rows with an icon, a reason, a formatted time and the change value.
 * The icon is chosen by comparing the record's type with "get", and any other type gets the
 * spending icon. The list is held by reference, so when the caller changes it, getCount and
 * getView see the change on the next layout.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.ScoreBean;
import com.alrira.fangnale.utils.TimeUtils;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {

    private List<ScoreBean> scoreBeanList;
    private Activity act;

    public ScoreListAdapter(Activity act, List<ScoreBean> scoreBeanList) {
        this.scoreBeanList = scoreBeanList;
        this.act = act;
    }

    @Override
    public int getCount() {
        return scoreBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; the method returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow a record when the list is reordered.
        return position;
    }

    /*
     * 通过ViewHolder进行优化
     */
    static class ViewHolder {
        ImageView iconView;
        TextView reasonView;
        TextView dateView;
        TextView changeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position at or past the list's size makes get throw, so the list must not shrink
        // without the adapter being notified.
        ScoreBean scoreBean = scoreBeanList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, null);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.score_icon);
            holder.reasonView = convertView.findViewById(R.id.score_reason);
            holder.dateView = convertView.findViewById(R.id.score_date);
            holder.changeView = convertView.findViewById(R.id.score_change);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached views, and each bind below overwrites all four
            // views, so none of them keeps the previous record's content.
            holder = (ViewHolder) convertView.getTag();
        }
        // The comparison is exact and case-sensitive, and calling equals on type requires it to be
        // non-null; for example, "GET" gets the m_spend icon.
        if (scoreBean.type.equals("get")) {
            holder.iconView.setImageResource(R.drawable.m_get);
        } else {
            holder.iconView.setImageResource(R.drawable.m_spend);
        }
        holder.reasonView.setText(scoreBean.reason);
        // The raw time value is formatted by TimeUtils.getMdHm.
        holder.dateView.setText(TimeUtils.getMdHm(scoreBean.time));
        holder.changeView.setText(scoreBean.change);
        return convertView;
    }
}
