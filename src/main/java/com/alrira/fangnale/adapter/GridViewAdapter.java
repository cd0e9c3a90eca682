/*
 * Backs a grid of text cells that can be reordered by dragging. During a drag, one cell can be
 * blanked through hidePosition while the dragged copy is shown elsewhere. Each swap moves the
 * string in the list and saves the new order, joined with commas, to shared preferences under
 * "commonTypeStr".
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.Utils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;

    private List<String> strList;

    /**
     * INVALID_POSITION means no cell is blanked.
     */
    private int hidePosition = AdapterView.INVALID_POSITION;

    public GridViewAdapter(Context context, List<String> strList) {
        this.context = context;
        this.strList = strList;
    }

    @Override
    public int getCount() {
        return strList.size();
    }

    @Override
    public String getItem(int position) {
        return strList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.textcity, null);

            viewHolder = new ViewHolder();
            viewHolder.provView = (TextView) convertView.findViewById(R.id.item_city);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();


        // The hidden cell keeps its place but shows empty text, so the grid layout does not shift
        // during a drag.
        if(position != hidePosition){
            viewHolder.provView.setText(strList.get(position));
        }else{
            viewHolder.provView.setText("");
        }

        // Replaces the text view's layout id with its position, so a handler can read the position
        // from the view. Recycled rows are reached through the tag holder, not the layout id.
        viewHolder.provView.setId(position);

        return convertView;
    }

    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    public void showHideView() {
        hidePosition = AdapterView.INVALID_POSITION;
        notifyDataSetChanged();
    }

    public void removeView(int pos) {
        strList.remove(pos);
        notifyDataSetChanged();
    }
    /**
     * Example with [A,B,C,D] and dragging 0 to 2: inserting at 3 gives [A,B,C,A,D], and removing
     * index 0 gives [B,C,A,D]. Dragging 3 to 1: inserting at 1 gives [A,D,B,C,D], and removing
     * index 4 gives [A,D,B,C]. Equal positions change nothing but still hide and save.
     */
    public void swapView(int draggedPos, int destPos) {
         //从前向后拖动，其他项依次向前移动
        if(draggedPos < destPos) {
                    strList.add(destPos + 1, getItem(draggedPos));
                    strList.remove(draggedPos);
        }

                //从后向前拖动，其他项依次向后移动
        else if(draggedPos > destPos) {
                    strList.add(destPos, getItem(draggedPos));
                    strList.remove(draggedPos + 1);
        }
        // The moved string now sits at destPos, so hiding that position keeps the dragged cell
        // blank in the grid.
        hidePosition = destPos;
        notifyDataSetChanged();

        String collectionTypeStr = Utils.listToString(strList,",");
        SharedPreferencesUtils.setParam(context,"commonTypeStr",collectionTypeStr);

    }





    class ViewHolder {
        TextView provView;
    }

}
