/*
 * Reads the four prepay strings from JSON with optString, so absent keys give empty strings.
 */
package com.alrira.fangnale.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The WeChat prepay order fields that go into a PayReq.
 */
public class PayData implements Serializable
{
    public String wxPrePayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /**
     * Null or empty text, or text that is not a JSON object, returns a bean with all four fields
     * null.
     */
    public static PayData fromJSONData(String str)
    {
        PayData bean = new PayData();
        if (TextUtils.isEmpty(str))
        {
            return bean;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(str);
            bean.wxPrePayId = jsonObject.optString("wxPrePayId");
            bean.nonceStr = jsonObject.optString("nonceStr");
            // Kept as a string; optString turns a numeric value such as 1234567890 into the text
            // "1234567890".
            bean.timeStamp = jsonObject.optString("timeStamp");
            bean.sign = jsonObject.optString("sign");
        }
        catch (Exception e)
        {

        }
        return bean;
    }
}
