/*
 * Parses the WeChat order reply and hands the nested "payData" object's text to
 * PayData.fromJSONData.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The reply to a WeChat order: code, msg and the prepay data under "payData" (never null).
 */
public class PayBean implements Serializable
{
    public int code;
    public String msg;
    public PayData payData = new PayData();

    public static PayBean fromJSONData(String str)
    {
        PayBean bean = new PayBean();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            // Stays 0 when the key is absent; for empty or non-JSON text the bean keeps code 0, a
            // null msg and the empty PayData.
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            // optJSONObject returns null for a missing or non-object value, and payData then stays
            // the empty PayData with null fields.
            JSONObject payData = jsonObject.optJSONObject("payData");
            if (payData != null)
            {
                bean.payData = PayData.fromJSONData(payData.toString());
            }
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
