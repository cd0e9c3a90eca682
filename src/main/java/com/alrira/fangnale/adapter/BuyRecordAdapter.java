/*
 * Binds a list of purchase records to list rows, one row per record. getView inflates the item
 * layout only for a new row, keeps its text views in a ViewHolder stored as the view tag, and
 * fills them from the record at that position. The amount is shown divided by 100, and each of the
 * two status texts is green only on one exact status string and red otherwise.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.alrira.fangnale.bean.BuyRecordBean;

import java.util.List;

public class BuyRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; getCount and getView read it on every call.
     */
    private List<BuyRecordBean> buyRecordBeanList;

    public BuyRecordAdapter(Context context, List<BuyRecordBean> buyRecordBeanList) {
        this.context = context;
        this.buyRecordBeanList = buyRecordBeanList;
    }

    @Override
    public int getCount() {
        return buyRecordBeanList.size();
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
        ViewHolder holder;
        // Read before the branch so the same record fills a new row or a reused one.
        BuyRecordBean buyRecordBean = buyRecordBeanList.get(position);
        if(convertView == null){
            //第一次加载的时候，创建view和holder
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_record,null);
            holder = new ViewHolder();
            holder.goods_title= (TextView) convertView.findViewById(R.id.goods_title);
            holder.tradeId_value= (TextView) convertView.findViewById(R.id.tradeId_value);
            holder.money_value= (TextView) convertView.findViewById(R.id.money_value);
            holder.payType_value= (TextView) convertView.findViewById(R.id.payType_value);
            holder.payStatus_value= (TextView) convertView.findViewById(R.id.payStatus_value);
            holder.isVipOk_value= (TextView) convertView.findViewById(R.id.isVipOk_value);
            holder.create_time_value= (TextView) convertView.findViewById(R.id.create_time_value);

            // Storing the holder as the tag lets the else branch get the views back without
            // another findViewById.
            convertView.setTag(holder);
        }else{
            //直接复用，防止创建大量的view对象。占用内存
            holder = (ViewHolder) convertView.getTag();
        }

        holder.goods_title.setText(buyRecordBean.goodsTitle);
        holder.tradeId_value.setText(buyRecordBean.tradeId);
        // The stored amount is divided by 100.0 and turned into text. For example, 1999 becomes
        // "19.99" and 100 becomes "1.0".
        holder.money_value.setText(buyRecordBean.money/100.0+"");
        holder.payType_value.setText(buyRecordBean.payType);
        holder.payStatus_value.setText(buyRecordBean.payStatus);
        // payStatus must not be null, because equals is called on it. Only the exact text 支付成功
        // gives green. Both colours are set every time, so a reused row never keeps its old
        // colour.
        if(buyRecordBean.payStatus.equals("支付成功")){
            holder.payStatus_value.setTextColor(Color.GREEN);
        }else {
            holder.payStatus_value.setTextColor(Color.RED);
        }
        holder.isVipOk_value.setText(buyRecordBean.isVipOk);
        // isVipOk follows the same rule: it must be non-null, and only 已完成 gives green.
        if(buyRecordBean.isVipOk.equals("已完成")){
            holder.isVipOk_value.setTextColor(Color.GREEN);
        }else {
            holder.isVipOk_value.setTextColor(Color.RED);
        }
        holder.create_time_value.setText(buyRecordBean.createDate);
        return convertView;

    }
    /**
     * Holds the row's text views, found once at inflation and reused on every rebind.
     */
    private static class ViewHolder{
        // 商品名称
        TextView goods_title;
        //订单号
        TextView tradeId_value;
        //支付金额
        TextView money_value;
        //支付方式
        TextView payType_value;
        //支付状态
        TextView payStatus_value;
        //成功状态
        TextView isVipOk_value;
        //购买时间
        TextView create_time_value;

    }

}
