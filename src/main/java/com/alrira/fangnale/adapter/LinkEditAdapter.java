/*
 * Shows saved links with a favicon, title, URL, date and checkbox. The _id of every checked row is
 * kept in checkBoxIDList, which the owning screen reads or replaces through the getter and setter.
 * Each bind rebuilds the checkbox state from that list, so recycled rows show the right state.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.LinkBean;
import com.alrira.fangnale.utils.DateUtil;
import com.alrira.fangnale.utils.GlideUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LinkEditAdapter extends BaseAdapter {
    private List<LinkBean> datas;
    private final Context mContext;
    /**
     * Holds the _id of each checked link. The getter returns this same list, so the caller sees
     * later changes.
     */
    private List<String> checkBoxIDList;

    public LinkEditAdapter(Context context, List<LinkBean> datas) {
        this.mContext = context;
        this.datas = datas;
        checkBoxIDList = new ArrayList<>();
    }

    public List<String> getCheckBoxIDList() {
        return checkBoxIDList;
    }

    public void setCheckBoxIDList(List<String> checkBoxIDList) {
        // Rows pick up the new list on their next bind; the adapter does not redraw itself here.
        this.checkBoxIDList = checkBoxIDList;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final LinkBean bean = datas.get(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link_edit, null);

            viewHolder = new ViewHolder();
            viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.item_link = (TextView) convertView.findViewById(R.id.item_link);
            viewHolder.item_date = (TextView) convertView.findViewById(R.id.item_date);
            viewHolder.item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();

        GlideUtils.loadImage(mContext,parseIcon(bean.link) , viewHolder.item_icon,null);
        viewHolder.item_title.setText(bean.title);
        viewHolder.item_link.setText(bean.link);
        // bean.time must be a numeric string, or Long.parseLong throws NumberFormatException.
        viewHolder.item_date.setText(DateUtil.getMdhm(Long.parseLong(bean.time)));
        // 复用的行先去掉上一条的监听，再按本条是否已勾选显示
        viewHolder.item_checkbox.setOnCheckedChangeListener(null);
        viewHolder.item_checkbox.setChecked(checkBoxIDList.contains(bean._id));

        /**
         * 设置CheckBox选中监听器
         */
        viewHolder.item_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only user toggles reach here, because the listener is removed before
                    // setChecked in getView. remove drops the first matching _id.
                    checkBoxIDList.add(bean._id);
                } else {
                    checkBoxIDList.remove(bean._id);
                }
            }
        });


        return convertView;
    }

    static String parseIcon(String link){
        try {
            URL url = new URL(link);
            String hostName = url.getHost();
            if(link.startsWith("https")){
                return "https://"+hostName+"/favicon.ico";
            }
            return "http://"+hostName+"/favicon.ico";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "http://www.linkicon.example/favicon.ico";
    }


    private static class ViewHolder {
        ImageView item_icon;
        TextView item_title;
        TextView item_link;
        TextView item_date;
        CheckBox item_checkbox;

    }

}
