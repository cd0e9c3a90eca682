/*
 * Shows a list of programmes for one channel, with each row's start time, name and state. Each row
 * is compared with the current network time to decide whether it is running, finished or upcoming.
 * Finished programmes whose path has a supported replay prefix get a replay control, and taps on
 * it go to the Callback. Static fields of IjkGovPlayerActivity decide which row is drawn as the
 * one now playing.
 */
package com.alrira.fangnale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.IjkGovPlayerActivity;
import com.alrira.fangnale.bean.ProgramBean;
import com.alrira.fangnale.utils.TimeUtils;
import com.alrira.fangnale.utils.Utils;

import java.util.List;

public class EpgListAdapter extends BaseAdapter implements View.OnClickListener {


    private final Callback mCallback;
    /**
     * Kept by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    List<ProgramBean> programBeans;
    protected static final String TAG = "EpgListAdapter";

    public EpgListAdapter(List<ProgramBean> programBeans,Callback mCallback) {
        this.programBeans = programBeans;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        return programBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a position past the end of the list, the given convertView is returned unchanged,
        // and it may be null.
        if(position >= programBeans.size()){
            return convertView;
        }
        ProgramBean programBean = programBeans.get(position);
        if(null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_list, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.timeV = (TextView) convertView.findViewById(R.id.item_player_time);
            viewHolder.nameV = (TextView) convertView.findViewById(R.id.item_player_name);
            viewHolder.staueV = convertView.findViewById(R.id.item_download);
            viewHolder.downloadV = convertView.findViewById(R.id.item_download_button);
            convertView.setTag(viewHolder);
        }
        // The programme's st and et are compared directly with this value, so they must use the
        // same unit as Utils.getNwTime.
        long currentTime = Long.parseLong(Utils.getNwTime());

        long nwprogstime = programBean.st;
        long nwprogetime = programBean.et;

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.nameV.setText(programBean.name);


        // The bounds are strict, so a programme starting or ending exactly now matches no branch
        // of this chain.
        if ((nwprogstime < currentTime) && (nwprogetime > currentTime)) {//正在播放
            viewHolder.timeV.setTextColor(0xFF3790EC);
            viewHolder.nameV.setTextColor(0xFF3790EC);
            viewHolder.staueV.setVisibility(View.GONE);


        }else if(nwprogetime < currentTime){
            //回看
            if(programBean.path.startsWith("cntvlbk#")||programBean.path.startsWith("ikdslbk#")){
                // The row position stored as the tag lets the Callback tell which programme's
                // replay was tapped.
                viewHolder.staueV.setVisibility(View.VISIBLE);
                viewHolder.staueV.setOnClickListener(this);
                viewHolder.staueV.setTag(position);
            }else{
                viewHolder.staueV.setVisibility(View.GONE);
            }
            viewHolder.timeV.setTextColor(0xFF909090);
            viewHolder.nameV.setTextColor(0xFF909090);

        }else if(nwprogstime > currentTime){
            //没来的及播的
            viewHolder.timeV.setTextColor(0xFF909090);
            viewHolder.nameV.setTextColor(0xFF909090);
            viewHolder.staueV.setVisibility(View.GONE);
        }
        // This check runs for every row and sets both text colours either way, so it alone decides
        // the colours shown. The chain above only decides whether the replay control is visible.
        // The highlight needs the player's current page to equal its red page and the playing
        // index to equal this row.
        if(IjkGovPlayerActivity.curViewPagePosition
                 ==
                IjkGovPlayerActivity.redPagePosition  && IjkGovPlayerActivity.playingProgramPosition == position){
            viewHolder.timeV.setTextColor(0xFF3790EC);
            viewHolder.nameV.setTextColor(0xFF3790EC);
            viewHolder.downloadV.setImageResource(R.drawable.download_item_playing);
        }else{
            viewHolder.timeV.setTextColor(0xFF909090);
            viewHolder.nameV.setTextColor(0xFF909090);
            viewHolder.downloadV.setImageResource(R.drawable.download_item);

        }



        // Shows the programme's start time, not its end time, formatted by TimeUtils.getHourMin.
        viewHolder.timeV.setText(TimeUtils.getHourMin(programBean.st));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tapped view carries its row position as an Integer tag, set in getView.
        mCallback.click(v);
    }

    /**
     * Implemented by the list's owner to handle replay taps forwarded from onClick.
     */
    public interface Callback {
        void click(View v);
    }

    class ViewHolder {
        TextView timeV;
        TextView nameV;
        RelativeLayout staueV;
        ImageView downloadV;
    }


}
