/*
 * Shows a list of messages, each with the sender's icon and name, the time and the text. Rows are
 * bound from the message list held by reference, and refreshBeanList swaps a single entry in place
 * and redraws.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.MsgBean;
import com.alrira.fangnale.utils.DateUtil;
import com.alrira.fangnale.utils.GlideUtils;
import com.alrira.fangnale.view.CircleImageView;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {


    /**
     * Kept by reference, so the caller's list and this adapter share the same entries.
     */
    private List<MsgBean> msgBeanList;
    private Activity act;

    public MsgListAdapter(Activity act, List<MsgBean> msgBeanList) {
        this.msgBeanList = msgBeanList;
        this.act = act;
    }

    @Override
    public int getCount() {
        return msgBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MsgBean msgBean = msgBeanList.get(position);

        ViewHolder viewHolder = null;
        if (null == convertView) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_text, null);

            viewHolder = new ViewHolder();

            viewHolder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.msg_cont = (TextView) convertView.findViewById(R.id.msg_cont);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();


        // Loads the image with the application context, not the activity. msgBean.from must be
        // non-null, since both icon and name are read from it.
        GlideUtils.loadImage(MyApplication.getInstance(),
                msgBean.from.icon,viewHolder.user_icon,null);

        viewHolder.user_name.setText(msgBean.from.userName);
        // msgBean.time is passed to DateUtil.getMdhm as is, with no parsing here.
        viewHolder.date.setText(DateUtil.getMdhm(msgBean.time));
        viewHolder.msg_cont.setText(msgBean.msgCont);

        return convertView;
    }


    class ViewHolder {
        CircleImageView user_icon;
        TextView user_name;//对话对象
        TextView date;//对话时间
        TextView msg_cont;

    }


    /**
     * Replaces the entry at position and redraws. A null list or a position at or past the size is
     * ignored, but a negative position throws from remove.
     */
    private void refreshBeanList(int position,MsgBean msgBean){
        if(msgBeanList !=null &&position < msgBeanList.size()){
            msgBeanList.remove(position);
            msgBeanList.add(position,msgBean);
            notifyDataSetChanged();
        }
    }


}
