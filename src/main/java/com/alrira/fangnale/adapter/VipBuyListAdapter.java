/*
 * Shows purchasable VipBean options using the same item_prize row layout as the prize list. The
 * label and its color depend on whether the option's score is at most the userScore passed to the
 * constructor, and nothing shown here updates that score later. Tapping a row always calls buyVip
 * with the option's name, whatever the label says, and the asynchronous response is reported as a
 * toast. A response code of 1000 clears the stored userToken, and no other code changes local
 * state or the list.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.bean.VipBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class VipBuyListAdapter extends BaseAdapter {

    private List<VipBean> vipBeansList;
    private Activity act;
    private int respCode;
    private String respMsg;
    /**
     * The user's score as it was when the adapter was built; every row compares its cost against
     * this value.
     */
    private int userScore;

    public VipBuyListAdapter(Activity act, List<VipBean> vipBeansList, int userScore) {
        this.vipBeansList = vipBeansList;
        this.act = act;
        this.userScore = userScore;
    }

    @Override
    public int getCount() {
        return vipBeansList.size();
    }

    @Override
    public Object getItem(int position) {
        // Options are not exposed through getItem; the method returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * 通过ViewHolder进行优化
     */
    static class ViewHolder {
        RelativeLayout prize;
        TextView prize_name;
        TextView prize_expire_time;
        RelativeLayout prize_use;
        ImageView prize_use1;
        TextView prize_use_text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipBean vipBean = vipBeansList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prize, null);
            holder = new ViewHolder();
            holder.prize = convertView.findViewById(R.id.prize);
            holder.prize_name = convertView.findViewById(R.id.prize_name);
            holder.prize_expire_time = convertView.findViewById(R.id.prize_expire_time);
            holder.prize_use = convertView.findViewById(R.id.prize_use);
            holder.prize_use1 = convertView.findViewById(R.id.prize_use1);
            holder.prize_use_text = convertView.findViewById(R.id.prize_use_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A cost of 100 with a score of 100 shows "兑换", while a score of 99 shows "积分不足".
        if (vipBean.score <= userScore) {
            holder.prize_use_text.setText("兑换");
            holder.prize_use_text.setTextColor(Color.parseColor("#726AEE"));
        } else {
            holder.prize_use_text.setText("积分不足");
            holder.prize_use_text.setTextColor(Color.parseColor("#999999"));
        }

        // Every row shows the action area and hides the status image, because this layout is
        // shared with the prize rows, which can hide or show either view.
        holder.prize_use.setVisibility(View.VISIBLE);
        holder.prize_use1.setVisibility(View.GONE);
        holder.prize_use.setBackgroundResource(R.drawable.corners_prize_use_bg1);

        holder.prize_name.setText(vipBean.name);
        // The expiry-time view is reused to show the cost; for example, a score of 300 shows
        // "300积分".
        holder.prize_expire_time.setText(vipBean.score + "积分");

        // The purchase request is sent even when the label reads "积分不足"; only the server's
        // response decides the outcome.
        holder.prize_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyVip(vipBean.name);
            }
        });
        return convertView;
    }

    private void buyVip(String name) {
        // The option name is the only parameter before ApiUtils.addParams processes the URL with
        // the activity.
        String urlStr = NetConstant.VIP_BUY + "?name=" + name;
        String url = ApiUtils.addParams(act, urlStr);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(act, "获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean resp = RespBean.fromJSONData(response);
                    respCode = resp.code;
                    respMsg = resp.msg;
                    // Code 1000 clears the stored userToken, and every other code only leads to
                    // the toast below.
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(act, "userToken", "");
                    }
                    Toast.makeText(act, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
