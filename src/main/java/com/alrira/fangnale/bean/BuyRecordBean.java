/*
 * Parses one buy-record order with optString and optInt, so absent keys give empty strings and 0.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One order of the buy record. money is in cents; payStatus "支付成功" and isVipOk "已完成" mark
 * the done states.
 */
public class BuyRecordBean implements Serializable
{
    public String goodsTitle;
    public String tradeId;
    /**
     * For example 1990 stands for 19.90 in whole currency units.
     */
    public int money;
    public String payType;
    public String payStatus;
    public String isVipOk;
    public String createDate;

    /**
     * Null or empty text, or text that is not a JSON object, returns a bean with every field at
     * its Java default: null strings and money 0.
     */
    public static BuyRecordBean fromJSONData(String str)
    {
        BuyRecordBean bean = new BuyRecordBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.goodsTitle = jsonObject.optString("goodsTitle");
            bean.tradeId = jsonObject.optString("tradeId");
            bean.money = jsonObject.optInt("money");
            bean.payType = jsonObject.optString("payType");
            bean.payStatus = jsonObject.optString("payStatus");
            bean.isVipOk = jsonObject.optString("isVipOk");
            bean.createDate = jsonObject.optString("createDate");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
