/*
 * Shows each PrizeBean as a row styled by whether its prize name contains "VIP" and by its canUse
 * value, and lets the user redeem the prize from that row. A tap on the action area branches on
 * canUse: 0 shows a toast, 1 opens a text dialog whose input goes to sendPrizeInfo, and 2 calls
 * sendPrizeVip. Both requests are asynchronous GETs. A response code of 1 replaces the row through
 * refreshBeanList with a copy whose canUse is 0, which triggers a redraw, and a code of 1000
 * clears the stored userToken. The list belongs to the caller and is changed in place.
 */
package com.alrira.fangnale.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.SheQuActivity;
import com.alrira.fangnale.bean.PrizeBean;
import com.alrira.fangnale.bean.RespBean;
import com.alrira.fangnale.net.NetConstant;
import com.alrira.fangnale.utils.ApiUtils;
import com.alrira.fangnale.utils.OkHttpClientManager;
import com.alrira.fangnale.utils.SharedPreferencesUtils;
import com.alrira.fangnale.utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Request;

public class PrizeListAdapter extends BaseAdapter {

    private List<PrizeBean> prizeBeanList;
    private Activity act;
    /**
     * Holds the text box of the most recently opened input dialog; the confirm handler reads the
     * text through this field rather than through a local variable.
     */
    private EditText edit_text;

    /**
     * The code and message of the most recent response, overwritten by each callback and read only
     * inside that same callback.
     */
    private int respCode;
    private String respMsg;

    public PrizeListAdapter(Activity act, List<PrizeBean> prizeBeanList) {
        this.prizeBeanList = prizeBeanList;
        this.act = act;
    }

    @Override
    public int getCount() {
        return prizeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below captures the bean bound in this call; a
        // recycled row gets a fresh listener for its new bean.
        final PrizeBean bean = prizeBeanList.get(position);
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
            // Storing the holder as the view's tag is what lets the else branch skip the
            // findViewById lookups when the view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The status text is set on every row, but it is only visible when canUse is nonzero,
        // because otherwise prize_use is hidden below.
        holder.prize_use_text.setText(bean.status);
        // The match is case-sensitive on the prize name; any name without "VIP" gets the other
        // background and color. Any nonzero canUse, whether 1 or 2, counts as usable for coloring.
        if (bean.prize.contains("VIP")) {
            holder.prize.setBackgroundResource(R.drawable.prize_vip_bg);
            if (bean.canUse != 0) {
                holder.prize_use_text.setTextColor(Color.parseColor("#726AEE"));
            } else {
                holder.prize_use_text.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            holder.prize.setBackgroundResource(R.drawable.prize_huafei_bg);
            if (bean.canUse != 0) {
                holder.prize_use_text.setTextColor(Color.parseColor("#FF5A37"));
            } else {
                holder.prize_use_text.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Both branches set the visibility of both views because a recycled row keeps the
        // visibility left by the row it last showed.
        if (bean.canUse != 0) {
            holder.prize_use.setVisibility(View.VISIBLE);
            holder.prize_use1.setVisibility(View.GONE);
            holder.prize_use.setBackgroundResource(R.drawable.corners_prize_use_bg1);
        } else {
            holder.prize_use.setVisibility(View.GONE);
            // A switch on a String requires status to be non-null. Any status other than the two
            // listed, including "已兑换", shows the prize_used image.
            switch (bean.status) {
                case "兑换中":
                    holder.prize_use1.setImageResource(R.drawable.prize_using);
                    break;
                case "已过期":
                    holder.prize_use1.setImageResource(R.drawable.prize_expire);
                    break;
                default:
                    holder.prize_use1.setImageResource(R.drawable.prize_used);
                    break;
            }
            holder.prize_use1.setVisibility(View.VISIBLE);
        }

        holder.prize_name.setText(bean.prize);
        // The expiry time is formatted by TimeUtils.getMdHm and prefixed with "有效期至".
        holder.prize_expire_time.setText("有效期至" + TimeUtils.getMdHm(bean.expireTime));

        // The listener is replaced on every bind so it uses this row's bean and position. Any
        // canUse value other than 0, 1 or 2 does nothing.
        holder.prize_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (bean.canUse) {
                    case 0:
                        Toast.makeText(act, "当前奖品已兑换或已过期", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        showInputDialog(position, bean.id);
                        break;
                    case 2:
                        sendPrizeVip(position, bean.id);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Inflates dialog_prize, sets its title and button labels, and shows it; confirming sends the
     * typed text and cancelling only dismisses.
     */
    private void showInputDialog(final int position, final int prizeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_prize, null);

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_yes = view.findViewById(R.id.dialog_yes);
        TextView dialog_no = view.findViewById(R.id.dialog_no);
        dialog_title.setText("填写资料");
        dialog_yes.setText("确定");
        dialog_no.setText("取消");
        edit_text = view.findViewById(R.id.edit_text);

        builder.setView(view);
        // show() both creates and displays the dialog, and the returned instance is what the two
        // handlers dismiss.
        final AlertDialog dialog = builder.show();

        dialog_yes.setOnClickListener(v -> {
            String desc = edit_text.getText().toString();
            try {
                // The text is URL-encoded because sendPrizeInfo concatenates it straight into the
                // query string; for example, a space becomes "+". UTF-8 is supported on every Java
                // platform, so the catch is not reached for this charset.
                sendPrizeInfo(position, prizeId, URLEncoder.encode(desc, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The dialog closes whether or not the request was started.
            dialog.dismiss();
        });
        dialog_no.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Removing and then re-adding at the same index swaps the entry without shifting the others; a
     * null list or a position at or past the end leaves everything unchanged.
     */
    private void refreshBeanList(int position, PrizeBean prizeBean) {
        if (prizeBeanList != null && position < prizeBeanList.size()) {
            prizeBeanList.remove(position);
            prizeBeanList.add(position, prizeBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the prize id and the already-encoded text as query parameters, after
     * ApiUtils.addParams has processed the URL with the activity.
     */
    private void sendPrizeInfo(final int position, int prizeId, String desc) {
        String urlStr = NetConstant.PRIZE_SEND_INFO + "?prizeId=" + prizeId + "&desc=" + desc;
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
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(act, "userToken", "");
                    } else if (respCode == 1) {
                        // The replacement copies id, prize and expireTime from whatever entry sits
                        // at position when the response arrives, and sets status "兑换中" with canUse
                        // 0. On the next bind, that row hides its action area and shows the
                        // prize_using image.
                        PrizeBean prizeBean = new PrizeBean(prizeBeanList.get(position).id,
                                prizeBeanList.get(position).prize, prizeBeanList.get(position).expireTime,
                                "兑换中", 0);
                        refreshBeanList(position, prizeBean);

                    }
                    // The server message is shown for every parsed response, including codes 1000
                    // and 1.
                    Toast.makeText(act, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only the prize id. On code 1 the row becomes "已兑换" with canUse 0, which falls into the
     * prize_used image branch.
     */
    private void sendPrizeVip(final int position, int prizeId) {
        String urlStr = NetConstant.PRIZE_VIP + "?prizeId=" + prizeId;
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
                    if (respCode == 1000) {
                        SharedPreferencesUtils.setParam(act, "userToken", "");
                    } else if (respCode == 1) {
                        PrizeBean prizeBean = new PrizeBean(prizeBeanList.get(position).id,
                                prizeBeanList.get(position).prize, prizeBeanList.get(position).expireTime,
                                "已兑换", 0);
                        refreshBeanList(position, prizeBean);
                        // Raises the static flag on SheQuActivity after a successful redemption;
                        // this adapter never reads it.
                        SheQuActivity.isUserDataChanged = true;
                    }
                    Toast.makeText(act, respMsg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
