/*
 * Shows TrackBean names in rows inflated from play_list_view, coloring the entry whose isPlaying
 * flag is true with main_color and every other entry white. Highlighting is driven entirely by the
 * beans' flags, so the caller updates those flags and then redraws the list to move the highlight.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.TrackBean;

import java.util.List;

public class TrackAdapter extends BaseAdapter {

    List<TrackBean> trackBeanList;
    
    Context context;
    public TrackAdapter(List<TrackBean> trackBeanList, Context context){
        this.trackBeanList = trackBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trackBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the prize and score adapters, this returns the actual bean at the position.
        return trackBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder {
        TextView history_word;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            // Passing parent with attachToRoot false applies the parent's layout parameters to the
            // row without adding it, since the list view attaches rows itself.
            convertView= LayoutInflater.from(context).inflate(R.layout.play_list_view,parent,false);
            holder=new ViewHolder();
            holder.history_word=convertView.findViewById(R.id.history_word);
            convertView.setTag(holder);
        }

        TrackBean trackBean = trackBeanList.get(position);

        // The holder is read back from the tag on every call, both for newly inflated rows and for
        // recycled ones.
        holder= (ViewHolder) convertView.getTag();
        holder.history_word.setText(trackBean.name);

        // Both branches set the color so a recycled row never keeps the playing highlight of a
        // different track.
        if (trackBean.isPlaying == true){
            holder.history_word.setTextColor(context.getResources().getColor(R.color.main_color));
        }else{
            holder.history_word.setTextColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }
}
